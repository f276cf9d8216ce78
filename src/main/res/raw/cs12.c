placeholder: cs12.c
