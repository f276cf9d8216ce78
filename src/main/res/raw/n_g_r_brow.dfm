placeholder: n_g_r_brow.dfm
