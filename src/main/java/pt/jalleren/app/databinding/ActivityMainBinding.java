/*
 * Gives typed access to the views of the activity_main layout. A caller either calls inflate,
 * which inflates the layout and then calls bind, or passes an already inflated root to bind
 * directly. bind looks up each of the nine views by id and builds the object only when all are
 * found; otherwise it throws.
 */
package pt.jalleren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pt.jalleren.app.R;

public final class ActivityMainBinding implements ViewBinding {
    public final LinearLayout bottomNav;
    public final LinearLayout navChat;
    public final LinearLayout navFeed;
    public final LinearLayout navLive;
    public final LinearLayout navMais;
    public final LinearLayout navScanner;
    public final LinearLayout navT2t;
    /**
     * Kept private and returned by getRoot; typed as ConstraintLayout because bind casts the root
     * to that type.
     */
    private final ConstraintLayout rootView;
    public final SwipeRefreshLayout swipeRefresh;
    public final WebView webView;

    private ActivityMainBinding(ConstraintLayout rootView, LinearLayout bottomNav, LinearLayout navChat, LinearLayout navFeed, LinearLayout navLive, LinearLayout navMais, LinearLayout navScanner, LinearLayout navT2t, SwipeRefreshLayout swipeRefresh, WebView webView) {
        this.rootView = rootView;
        this.bottomNav = bottomNav;
        this.navChat = navChat;
        this.navFeed = navFeed;
        this.navLive = navLive;
        this.navMais = navMais;
        this.navScanner = navScanner;
        this.navT2t = navT2t;
        this.swipeRefresh = swipeRefresh;
        this.webView = webView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and is not
     * attached anywhere.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because it is then used for addView.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false stops the inflater from attaching the view while parent still supplies
        // layout parameters; attaching explicitly below means bind always receives the layout's
        // own root rather than the parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // id is reassigned before each lookup, so after a null result it holds the first missing
        // view's id. For example, if nav_feed is absent, bottomNav and navChat are found, id ends
        // as R.id.nav_feed, and no later lookups run.
        int id = R.id.bottomNav;
        LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
        if (bottomNav != null) {
            id = R.id.nav_chat;
            LinearLayout navChat = ViewBindings.findChildViewById(rootView, id);
            if (navChat != null) {
                id = R.id.nav_feed;
                LinearLayout navFeed = ViewBindings.findChildViewById(rootView, id);
                if (navFeed != null) {
                    id = R.id.nav_live;
                    LinearLayout navLive = ViewBindings.findChildViewById(rootView, id);
                    if (navLive != null) {
                        id = R.id.nav_mais;
                        LinearLayout navMais = ViewBindings.findChildViewById(rootView, id);
                        if (navMais != null) {
                            id = R.id.nav_scanner;
                            LinearLayout navScanner = ViewBindings.findChildViewById(rootView, id);
                            if (navScanner != null) {
                                id = R.id.nav_t2t;
                                LinearLayout navT2t = ViewBindings.findChildViewById(rootView, id);
                                if (navT2t != null) {
                                    id = R.id.swipeRefresh;
                                    SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
                                    if (swipeRefresh != null) {
                                        id = R.id.webView;
                                        WebView webView = ViewBindings.findChildViewById(rootView, id);
                                        if (webView != null) {
                                            // A root that is not a ConstraintLayout makes this
                                            // cast throw ClassCastException instead.
                                            return new ActivityMainBinding((ConstraintLayout) rootView, bottomNav, navChat, navFeed, navLive, navMais, navScanner, navT2t, swipeRefresh, webView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the saved id into its
        // package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
