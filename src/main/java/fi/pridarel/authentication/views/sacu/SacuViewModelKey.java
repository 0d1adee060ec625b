package fi.pridarel.authentication.views.sacu;

/**
 * Returns the view model class name after passing it through bi.b_2.c.
 */
public final class SacuViewModelKey implements yn.a_2 {
  public static String provide() {
    return bi.b_2.c(SacuViewModelClassName.getClassName());
  }
}
