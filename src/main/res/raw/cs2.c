placeholder: cs2.c
