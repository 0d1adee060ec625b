package app.menu

/** A thin line between menu sections; taps on it do nothing. */
object DividerItem : MenuItem2()
