placeholder: cs7.c
