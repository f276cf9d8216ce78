placeholder: mouth_right_h.dfm
