placeholder: mouth_low_mid_v_new.dfm
