placeholder: n_g_l_cheek.dfm
