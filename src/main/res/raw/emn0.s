placeholder: emn0.s
