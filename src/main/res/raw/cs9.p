placeholder: cs9.p
