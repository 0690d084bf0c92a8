/*
 * Lets the Dagger runtime use AppModule without reflection. The adapter names the one injection
 * target. In getBindings it registers a single provides-binding whose get() forwards to the
 * module's provider method, so each request for the application key returns the instance the
 * module was built with.
 */
package com.braletec.sig.android.presenter;

import com.braletec.sig.android.ChaseApplication;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class AppModule$$ModuleAdapter
  extends ModuleAdapter<AppModule>
{
  private static final Class<?>[] INCLUDES;
  /**
   * The "members/" prefix makes this a members-injection key for the application class rather than
   * a provided type.
   */
  private static final String[] INJECTS = { "members/com.braletec.sig.android.ChaseApplication" };
  private static final Class<?>[] STATIC_INJECTIONS;
  
  static
  {
    // Both are empty because the module includes no other modules and asks for no static
    // injection.
    INCLUDES = new Class[0];
    STATIC_INJECTIONS = new Class[0];
  }
  
  public AppModule$$ModuleAdapter()
  {
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }
  
  @Override
  public final void getBindings(BindingsGroup bindings, AppModule module)
  {
    ProvideChaseApplicationProvidesAdapter adapter = new ProvideChaseApplicationProvidesAdapter(module);
    // put returns any binding already registered under this key.
    // Throws IllegalArgumentException ("Duplicate:") when a binding is already registered under this key.
    bindings.contributeProvidesBinding("com.braletec.sig.android.ChaseApplication", adapter);
  }
  
  public static final class ProvideChaseApplicationProvidesAdapter
    extends ProvidesBinding<ChaseApplication>
    implements Provider<ChaseApplication>
  {
    private final AppModule module;
    
    public ProvideChaseApplicationProvidesAdapter(AppModule module)
    {
      // This key string must equal the one passed to contributeProvidesBinding in getBindings, or
      // lookups for the application type would not reach this binding.
      super("com.braletec.sig.android.ChaseApplication", false, "com.braletec.sig.android.presenter.AppModule", "provideChaseApplication");
      this.module = module;
      setLibrary(true);
    }
    
    @Override
    public final ChaseApplication get()
    {
      return this.module.provideChaseApplication();
    }
  }
}
