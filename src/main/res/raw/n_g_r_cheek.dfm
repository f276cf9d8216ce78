placeholder: n_g_r_cheek.dfm
