package app.modifier

/** The value that [ModifierHolder.key] hands down the modifier chain. */
class ModifierLocalValue
