placeholder: mouth_right_v.dfm
