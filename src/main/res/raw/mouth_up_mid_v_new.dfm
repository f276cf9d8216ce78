placeholder: mouth_up_mid_v_new.dfm
