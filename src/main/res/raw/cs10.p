placeholder: cs10.p
