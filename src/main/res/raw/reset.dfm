placeholder: reset.dfm
