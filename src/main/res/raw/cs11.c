placeholder: cs11.c
