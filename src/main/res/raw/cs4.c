placeholder: cs4.c
