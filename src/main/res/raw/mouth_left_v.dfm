placeholder: mouth_left_v.dfm
