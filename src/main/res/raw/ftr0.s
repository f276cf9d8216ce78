placeholder: ftr0.s
