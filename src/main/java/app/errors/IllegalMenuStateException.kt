package app.errors

/** A menu row of a type the drawer adapter cannot draw. */
class IllegalMenuStateException : IllegalStateException()
