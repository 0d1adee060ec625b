package fi.pridarel.core.cmp;

/**
 * Returns the CMP view model class name after passing it through bi.b_2.c.
 */
public final class CmpViewModelKey implements yn.a_2 {
  public static String provide() {
    return bi.b_2.c(CmpViewModelClassName.getClassName());
  }
}
