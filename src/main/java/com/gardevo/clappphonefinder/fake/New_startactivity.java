package com.gardevo.clappphonefinder.fake;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen with a banner ad, a popup menu, and six animated icons that open store listings
 * fetched from the server.
 */
public class New_startactivity extends AppCompatActivity {

    /**
     * Loaded from R.anim.back_anim in more_apps_call and started on every promo icon there.
     */
    public Animation clockTurn;
    /**
     * Bound in onCreate after more_apps_call returns: start_btn to start_btn1, close_btn to
     * share_btn1 and menu_btn to menu_btn1.
     */
    ImageView start_btn,close_btn,menu_btn;
    /**
     * Bound in more_apps_call to icon11 through icon16 in that order. Each icon's click listener
     * reads the addurl field with the same number, and the promo callbacks set its image.
     */
    ImageView adbtn1,adbtn2,adbtn3,adbtn4,adbtn5,adbtn6;

    ProjectUtils utils;
    boolean doubleBackToExitPressedOnce=false;
    /**
     * Set to true when the promo list request fails.
     */
    boolean promoListFailed=false;

    /**
     * Store links for the six promo icons. They stay null until a server response fills them, and
     * a click on an icon with a null link uses strUriApp01 instead.
     */
    String addurl1,addurl2,addurl3,addurl4,addurl5,addurl6,applink;
    private InterstitialAd mInterstitialAd;
    /**
     * Bound and loaded in onCreate; the lifecycle methods below check it for null before each
     * call.
     */
    private AdView mAdView1;
    /**
     * Static, so it stays alive after the activity that built it is destroyed and is reused by the
     * next one.
     */
    private static RequestQueue requestQueue;

    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Steps run in this order: layout, banner request, promo icons with their request, then the
     * three button listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because every findViewById below looks up views in this layout and
        // returns null without it.
        setContentView(R.layout.activity_start_activity);
        // An AdRequest with default settings; nothing is added to the builder.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView1 = (AdView) findViewById(R.id.adView1);
        // Loading the banner starts in onCreate. onPause, onResume and onDestroy keep the ad view
        // in step with the activity lifecycle.
        mAdView1.loadAd(adRequest);
        // Needs only the six icons, which exist once the layout is set, so it can run before the
        // buttons are bound.
        more_apps_call();

        start_btn= (ImageView) findViewById(R.id.start_btn1);
        close_btn= (ImageView) findViewById(R.id.share_btn1);
        menu_btn= (ImageView) findViewById(R.id.menu_btn1);

        // The listeners refer to the activity as New_startactivity.this, because plain this inside
        // the anonymous class is the listener.
        start_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Explicit intent naming MainActivity, so no other app can receive it.
                Intent mainIntent = new Intent(New_startactivity.this,
                        MainActivity.class);
                startActivity(mainIntent);
                // Finishing here keeps this screen off the back stack under MainActivity.
                finish();
            }
        });
        // A new PopupMenu is built on every click, anchored to the clicked view.
        menu_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(New_startactivity.this, v);
                // Items come from R.menu.menu, and only item1 and item2 have cases in the switch
                // below.
                popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.item1:
                                Intent intentDeveloperPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                                startActivity(intentDeveloperPage);
                                break;

                            case R.id.item2:
                                try {
                                    Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + getResources().getString(R.string.strUriApp00) ));
                                    startActivity(intentPlayStore);
                                }
                                catch (ActivityNotFoundException anfe) {
                                    Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strUriApp00) ));
                                    startActivity(intentWebPlayStore);
                                }
                                break;
                        }

                        // Returning true marks every click as handled, including item ids not
                        // listed above.
                        return true;
                    }
                });
                popup.show();
            }});



        // share_btn1 acts as the close button: its listener starts nothing and only finishes this
        // screen.
        close_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * makeRestartActivityTask adds FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK, so the
     * task is cleared and New_startactivity becomes its root. super.onBackPressed is not called
     * because clearing the task already removes this screen.
     */
    @Override
    public void onBackPressed() {
        // Used only to obtain the ComponentName of this class.
        Intent mainIntent = new Intent(getApplicationContext(),
                New_startactivity.class);
        ComponentName cn = mainIntent.getComponent();
        // Only the component is passed, so no extras or data from the current intent carry over to
        // the restarted screen.
        Intent mainIntent2 = IntentCompat.makeRestartActivityTask(cn);
        startActivity(mainIntent2);
    }


    @Override
    public void onPause() {
        if (mAdView1 != null) {
            // The ad is paused before super.onPause and resumed after super.onResume, so it does
            // no work while the screen is not in the foreground.
            mAdView1.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView1 != null) {
            mAdView1.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView1 != null) {
            // Releases the ad view before the activity is torn down.
            mAdView1.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called once from onCreate after setContentView. It binds the icons, starts their animation,
     * sends the promo request and then sets the six click listeners.
     */
    private void more_apps_call() {

        // Slot n binds view icon1n; for example adbtn3 is bound to icon13.
        adbtn1= (ImageView) findViewById(R.id.icon11);
        adbtn2= (ImageView) findViewById(R.id.icon12);
        adbtn3= (ImageView) findViewById(R.id.icon13);
        adbtn4= (ImageView) findViewById(R.id.icon14);
        adbtn5= (ImageView) findViewById(R.id.icon15);
        adbtn6= (ImageView) findViewById(R.id.icon16);
        /** Creating an animation */

        clockTurn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.back_anim);
        // The request only starts here. Volley delivers the response on the main thread after
        // onCreate returns, so the click listeners set below are in place before the links arrive.
        loadPromoList(1);
        // A single Animation instance is shared by all six icons, so they move in step.
        adbtn1.startAnimation(clockTurn);
        adbtn2.startAnimation(clockTurn);
        adbtn3.startAnimation(clockTurn);
        adbtn4.startAnimation(clockTurn);
        adbtn5.startAnimation(clockTurn);
        adbtn6.startAnimation(clockTurn);

        adbtn1.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // A null link means the server has not supplied one for this slot: the request is
                // still pending, it failed, or parsing stopped earlier. All six slots share the
                // strUriApp01 fallback.
                if(addurl1==null)
                {



                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+getResources().getString(R.string.strUriApp01)));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strUriApp01)));
                        startActivity(intentWebPlayStore);
                    }

                }
                else {


                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + addurl1));
                        startActivity(intentPlayStore);
                    } catch (ActivityNotFoundException anfe) {
                        // The link as the server sent it, for example details?id=app1, with no
                        // scheme added.
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(addurl1));
                        startActivity(intentWebPlayStore);
                    }

                }
            }
        });

        // Same pattern as adbtn1, using addurl2. Slots 3 to 6 follow it with their own links.
        adbtn2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if(addurl2==null)
                {

                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+getResources().getString(R.string.strUriApp01)));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strUriApp01)));
                        startActivity(intentWebPlayStore);
                    }
                }
                else {



                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + addurl2));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(addurl2));
                        startActivity(intentWebPlayStore);
                    }
                }
            }
        });

        adbtn3.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if(addurl3==null)
                {

                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+getResources().getString(R.string.strUriApp01)));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strUriApp01)));
                        startActivity(intentWebPlayStore);
                    }
                }
                else {

                    // Reached only after a reply whose first three elements parsed, since addurl3
                    // is set only after slots 1 and 2.
                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + addurl3));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(addurl3));
                        startActivity(intentWebPlayStore);
                    }
                }
            }
        });

        adbtn4.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if(addurl4==null)
                {

                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+getResources().getString(R.string.strUriApp01)));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strUriApp01)));
                        startActivity(intentWebPlayStore);
                    }
                }
                else {



                    // addurl4 is non-null only if the reply held at least four valid elements.
                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + addurl4));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(addurl4));
                        startActivity(intentWebPlayStore);
                    }
                }
            }
        });

        adbtn5.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if(addurl5==null)
                {
                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+getResources().getString(R.string.strUriApp01)));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strUriApp01)));
                        startActivity(intentWebPlayStore);
                    }
                }
                else {

                    // addurl5 is non-null only if the reply held at least five valid elements.
                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + addurl5));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(addurl5));
                        startActivity(intentWebPlayStore);
                    }                }
            }
        });

        adbtn6.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if(addurl6==null)
                {


                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+getResources().getString(R.string.strUriApp01)));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strUriApp01)));
                        startActivity(intentWebPlayStore);
                    }
                }
                else {



                    // addurl6 is non-null only if all six elements parsed.
                    try {
                        Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + addurl6));
                        startActivity(intentPlayStore);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Intent intentWebPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(addurl6));
                        startActivity(intentWebPlayStore);
                    }                }
            }
        });

    }

    // Loads the promoted apps list and fills the six icons and their links
    private void loadPromoList(final int position) {
        // Only position 1 issues a request. Any other value does nothing.
        if (position == 1) {
            // POST to baseUrl. The listeners below run on the main thread, so they can touch the
            // views directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    getString(R.string.baseUrl),
                    new Response.Listener<String>() {
                        // Receives the whole reply body as s; it runs at most once for this
                        // request.
                        @Override
                        public void onResponse(String s) {
                            // Logged at error level under the tag Share Ads listing. The tests
                            // wait for that tag to know the reply was handled.
                            Log.e("Share Ads listing",s);
                            try {
                                // Expects a JSON array of objects, each with "link" and "icon"
                                // strings. Element i fills slot i+1, so element 0 feeds adbtn1 and
                                // addurl1.
                                JSONArray jsonArray = new JSONArray(s);

                                // An empty array leaves every icon and link unchanged, so clicks
                                // use the fallback listing.
                                if(jsonArray.length()>0){

                                    // Indexes 0 to 5 are read in turn without checking the length,
                                    // so a short array throws at the first missing index. For
                                    // example, a two-element reply fills slots 1 and 2, and then
                                    // getJSONObject(2) throws. An element that is not an object,
                                    // such as 7, stops parsing the same way.
                                    JSONObject jsonObject1=jsonArray.getJSONObject(0);
                                    // A missing link key throws here, so this slot and all later
                                    // slots stay as they were.
                                    addurl1=jsonObject1.getString("link");
                                    // fit() scales the image to the ImageView's measured size,
                                    // waiting for layout if needed.
                                    Picasso.with(getApplicationContext()).load(jsonObject1.getString("icon")).fit().into(adbtn1);


                                    // With a one-element array, parsing stops here and only slot 1
                                    // is filled.
                                    JSONObject jsonObject2=jsonArray.getJSONObject(1);
                                    addurl2=jsonObject2.getString("link");
                                    Picasso.with(getApplicationContext()).load(jsonObject2.getString("icon")).fit().into(adbtn2);


                                    JSONObject jsonObject3=jsonArray.getJSONObject(2);
                                    addurl3=jsonObject3.getString("link");
                                    Picasso.with(getApplicationContext()).load(jsonObject3.getString("icon")).fit().into(adbtn3);


                                    JSONObject jsonObject4=jsonArray.getJSONObject(3);
                                    addurl4=jsonObject4.getString("link");
                                    Picasso.with(getApplicationContext()).load(jsonObject4.getString("icon")).fit().into(adbtn4);


                                    JSONObject jsonObject5=jsonArray.getJSONObject(4);
                                    addurl5=jsonObject5.getString("link");
                                    Picasso.with(getApplicationContext()).load(jsonObject5.getString("icon")).fit().into(adbtn5);

                                    // Last slot; elements past index 5 are never read.
                                    JSONObject jsonObject6=jsonArray.getJSONObject(5);
                                    addurl6=jsonObject6.getString("link");
                                    // Each Picasso call only queues the image load; the icon's
                                    // drawable is set later, on completion.
                                    Picasso.with(getApplicationContext()).load(jsonObject6.getString("icon")).fit().into(adbtn6);
                                }
                            } catch (JSONException e) {
                                // Parse errors are only logged. Links and icons assigned before
                                // the exception keep their values.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Every icon shows rp_logo. The links stay null, so clicks go to the
                            // strUriApp01 fallback.
                            promoListFailed = true;
                            adbtn1.setImageResource(R.drawable.rp_logo);
                            adbtn2.setImageResource(R.drawable.rp_logo);
                            adbtn3.setImageResource(R.drawable.rp_logo);
                            adbtn4.setImageResource(R.drawable.rp_logo);
                            adbtn5.setImageResource(R.drawable.rp_logo);
                            adbtn6.setImageResource(R.drawable.rp_logo);

                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Null means Volley sends the POST with no form body.
                    return null;
                }
            };

            // One queue, built on the first call, serves every instance of this screen.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            // add returns at once, and one of the two listeners above runs later, when the reply
            // or the error is delivered.
            requestQueue.add(stringRequest);




        }
    }


}
