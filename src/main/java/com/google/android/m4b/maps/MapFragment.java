/*
 * Hosts a map inside a platform Fragment whose view and lifecycle are served by a remote delegate
 * obtained at runtime. Each lifecycle callback forwards to the helper held in field a, which
 * creates the delegate wrapper only once both an Activity and a creation listener are known, and
 * queues map-ready callbacks until then. The wrapper, class a, turns each forwarded call into one
 * remote call and rethrows RemoteException as the unchecked RuntimeRemoteException. Map options
 * travel in the fragment arguments under the key MapOptions, set by newInstance or built from XML
 * attributes during inflation.
 */
package com.google.android.m4b.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.m4b.maps.ac.dw;
import com.google.android.m4b.maps.ac.dx;
import com.google.android.m4b.maps.ac.s;
import com.google.android.m4b.maps.i.p;
import com.google.android.m4b.maps.m.au;
import com.google.android.m4b.maps.model.RuntimeRemoteException;
import com.google.android.m4b.maps.s.i;
import com.google.android.m4b.maps.s.l;
import com.google.android.m4b.maps.s.m;
import com.google.android.m4b.maps.s.n;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
  /**
   * Key for the GoogleMapOptions parcelable; newInstance and onInflate write it as a literal, so
   * that literal and this constant must stay equal.
   */
  public static final String ARG_OPTIONS = "MapOptions";
  /**
   * One helper per fragment, created with the fragment; every lifecycle method below routes
   * through it, so it exists before onAttach or onInflate runs.
   */
  private final b a = new b(this);
  
  public static MapFragment newInstance() {
    return new MapFragment();
  }

  /**
   * The options ride in the fragment arguments, which the framework restores when it re-creates
   * the fragment, unlike state held only in fields.
   */
  public static MapFragment newInstance(GoogleMapOptions options) {
    MapFragment mapFragment = new MapFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("MapOptions", options);
    mapFragment.setArguments(bundle);
    return mapFragment;
  }

  /**
   * Giving the helper the Activity meets one of the two conditions for creating the map delegate;
   * if a creation listener is already set, creation happens inside this call.
   */
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    a.a(activity);
  }

  public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
    // The thread policy is relaxed to permitAll for the whole inflation so StrictMode reports no
    // violations from the steps below, and the saved policy is put back in finally even if
    // inflation throws.
    StrictMode.ThreadPolicy savedPolicy = StrictMode.getThreadPolicy();
    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(savedPolicy)
        .permitAll().build());
    try {
      super.onInflate(activity, attrs, savedInstanceState);
      a.a(activity);
      // Options here come from the XML attributes of the layout tag rather than from setArguments,
      // and are handed over in a new Bundle under the same MapOptions key.
      GoogleMapOptions options = GoogleMapOptions.createFromAttributes(activity, attrs);
      Bundle arguments = new Bundle();
      arguments.putParcelable("MapOptions", options);
      a.a(activity, arguments, savedInstanceState);
    } finally {
      StrictMode.setThreadPolicy(savedPolicy);
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    a.a(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // Making the returned view clickable lets it consume touch events so they do not fall through
    // to views behind the fragment.
    View view = a.a(inflater, container, savedInstanceState);
    view.setClickable(true);
    return view;
  }

  public void onResume() {
    super.onResume();
    a.c();
  }

  public void onPause() {
    // Pause, stop, destroy view, destroy and low memory call the helper before super, mirroring
    // start, resume and create, which call it after super.
    a.d();
    super.onPause();
  }

  public void onStart() {
    super.onStart();
    a.b();
  }

  public void onStop() {
    a.e();
    super.onStop();
  }

  public void onDestroyView() {
    a.f();
    super.onDestroyView();
  }

  public void onDestroy() {
    a.g();
    super.onDestroy();
  }

  public void onLowMemory() {
    a.h();
    super.onLowMemory();
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    // Setting this class's loader lets the Bundle unparcel GoogleMapOptions and other library
    // types; a null Bundle on first creation is skipped.
    if (savedInstanceState != null) {
      savedInstanceState.setClassLoader(MapFragment.class.getClassLoader());
    }
    super.onActivityCreated(savedInstanceState);
  }

  public void onSaveInstanceState(Bundle outState) {
    // Same class-loader setup as in onActivityCreated, done before both super and the helper touch
    // the Bundle.
    if (outState != null) {
      outState.setClassLoader(MapFragment.class.getClassLoader());
    }
    super.onSaveInstanceState(outState);
    a.b(outState);
  }

  public final void onEnterAmbient(Bundle ambientDetails) {
    au.b("onEnterAmbient must be called on the main thread.");
    // Ambient calls are dropped while a() returns null; unlike getMapAsync, nothing is queued for
    // later.
    if (a.a() != null)
      a.a().c(ambientDetails);
  }

  public final void onExitAmbient() {
    au.b("onExitAmbient must be called on the main thread.");
    if (a.a() != null)
      a.a().h();
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    au.b("getMapAsync must be called on the main thread.");
    // Can be called before the map exists: the helper either registers the callback right away or
    // queues it until creation.
    a.a(callback);
  }

  @Override
  public void setArguments(Bundle bundle) {
    super.setArguments(bundle);
  }
  
  /**
   * Lifecycle helper that gathers what is needed to create the delegate wrapper and buffers
   * callbacks until that wrapper exists.
   */
  static final class b extends com.google.android.m4b.maps.s.a<a> {
    /**
     * Set from onAttach or onInflate; creation waits while it is null.
     */
    private Activity c;
    /**
     * Callbacks received before creation, replayed in insertion order and then cleared.
     */
    private final List<OnMapReadyCallback> d;
    private final Fragment a;
    /**
     * Creation listener; it must also be set before creation is attempted.
     */
    private n<a> b;
    
    b(Fragment fragment){
      super();
      d = new ArrayList<OnMapReadyCallback>();
      this.a = fragment;
    }

    /**
     * Storing the listener and then calling i() means whichever of this and a(Activity) runs last
     * triggers creation.
     */
    protected final void a(n<a> creationListener) {
      this.b = creationListener;
      i();
    }

    /**
     * Attempts creation only when the activity and listener are both set and a() is still null; in
     * any other state it returns with no effect, so repeated calls do nothing extra.
     */
    private void i() {
      if (c != null) {
        if (b != null) {
          if (a() == null) {
            try {
              MapsInitializer.initialize(c);
              s remoteDelegate =
                dx.a(c).b(m.a(c));
              // A null delegate aborts without creating anything; queued callbacks stay in d, and
              // a later i() call tries again.
              if (remoteDelegate == null) {
                return;
              }
              // The new wrapper goes to the listener first and queued callbacks are replayed
              // through a() afterwards; clearing d keeps a later call from delivering them twice.
              b.a(new a(a,remoteDelegate));
              for (OnMapReadyCallback callback : d) {
                a().a(callback);
              }
              d.clear();
            } 
            catch (RemoteException remoteException) {
              // Remote failures surface as an unchecked exception, leaving d untouched.
              throw new RuntimeRemoteException(remoteException);
            }
            catch (p gne) {
              // The map cannot be created; leave it uncreated
            }
          }
        }
      }
    }

    /**
     * Called from both onAttach and onInflate, which can both run for a fragment declared in XML;
     * the repeat call only re-attempts creation.
     */
    private final void a(Activity activity) {
      this.c = activity;
      i();
    }
    
    /**
     * Before creation the callback is only queued; after creation it goes straight to the wrapper.
     */
    public final void a(OnMapReadyCallback callback) {
      if (a() != null) {
        a().a(callback);
      } else {
        d.add(callback);
      }
    } 
  }

  /**
   * Wraps one remote delegate for one fragment; each method makes one call on b, with Bundle
   * handling around some of them, and converts RemoteException into RuntimeRemoteException.
   */
  static final class a implements l {
    private final s b;
    private final Fragment a;

    public a(Fragment fragment,s remoteDelegate) {
      this.b = au.a(remoteDelegate);
      this.a = au.a(fragment);
    }
    
    public final void a(Activity activity,Bundle arguments,Bundle savedInstanceState) {
      // arguments must be non-null because getParcelable is called on it directly; options are
      // read from its MapOptions key.
      GoogleMapOptions options = (GoogleMapOptions) arguments.getParcelable(ARG_OPTIONS);
      try {
        Bundle optionsArgument = new Bundle();
        // A fresh Bundle is passed to dw.a with savedInstanceState, given to the remote call, then
        // passed back to dw.a with source and target swapped; the same round trip recurs in the
        // Bundle-taking methods below.
        dw.a(savedInstanceState,optionsArgument);
        b.a(m.a(activity),options,optionsArgument);
        dw.a(optionsArgument,savedInstanceState);
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final void a(Bundle outState) {
      try {
        Bundle arguments = new Bundle();
        dw.a(outState,arguments);
        Bundle fragmentArgs = a.getArguments();
        // The fragment's own MapOptions argument, when present, goes to dw.a under the same key
        // before the remote call.
        if (fragmentArgs != null && fragmentArgs.containsKey(ARG_OPTIONS)) {
          dw.a(arguments,ARG_OPTIONS,fragmentArgs.getParcelable(ARG_OPTIONS));
        }
        b.a(arguments);
        dw.a(arguments,outState);
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final View a(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
      try {
        Bundle arguments = new Bundle();
        dw.a(savedInstanceState,arguments);
        i mapView = b.a(m.a(inflater),m.a(container),arguments);
        dw.a(arguments,savedInstanceState);
        // The remote result is passed through m.a and cast to View; the cast throws if it is not a
        // View.
        return (View) m.a(mapView);
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    /**
     * The no-argument methods each forward to one remote method whose letter can differ from their
     * own, for example a() calls b.i() and d() calls b.j(), so check the pairing before changing
     * either side.
     */
    public final void a() {
      try {
        b.i();
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final void b() {
      try {
        b.b();
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final void c() {
      try {
        b.c();
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final void d() {
      try {
        b.j();
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final void e() {
      try {
        b.d();
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final void f() {
      try {
        b.e();
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final void g() {
      try {
        b.f();
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final void b(Bundle outState) {
      try {
        Bundle arguments = new Bundle();
        dw.a(outState, arguments);
        b.b(arguments);
        dw.a(arguments, outState);
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final void a(OnMapReadyCallback callback) {
      try {
        // The callback is wrapped in ab_2 before it is passed to the remote delegate.
        b.a(new ab_2(callback));
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    } 

    public final void c(Bundle ambientDetails) {
      try {
        Bundle data = new Bundle();
        // Ambient details follow the same fresh-Bundle round trip as the state-saving methods.
        dw.a(ambientDetails, data);
        b.c(data);
        dw.a(data, ambientDetails);
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    }

    public final void h() {
      try {
        b.h();
      } catch (RemoteException remoteException) {
        throw new RuntimeRemoteException(remoteException);
      }
    } 
  }
}
