package fi.pridarel.ruutu2;

import ai.a_2;

import yh.c_2;

/**
 * Declares only the interfaces it implements and adds no members.
 */
public abstract class RuutuBaseActivity implements uh.e_2, c_2.b_2, a_2 {}
