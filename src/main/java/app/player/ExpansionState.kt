package app.player

/** Whether the player view fills the screen (zoomed) or fits its content. */
enum class ExpansionState { NORMAL, EXPANDED }
