/*
 * Abstract class combining Hilt's view-model component, the view-model factories entry point and
 * GeneratedComponent; it has no members.
 */
package fi.pridarel.ruutu2;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

public abstract class RuutuBaseActivity implements dagger.hilt.android.components.ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {}
