/*
 * Final class with an empty body and no declared members.
 */
package fi.pridarel.ruutu2;

public final class ViewWithFragmentCBuilderModule {}
