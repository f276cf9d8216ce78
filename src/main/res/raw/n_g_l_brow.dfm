placeholder: n_g_l_brow.dfm
