placeholder: mouth_left_h.dfm
