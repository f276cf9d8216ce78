placeholder: cs5.p
