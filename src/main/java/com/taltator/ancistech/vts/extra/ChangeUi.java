/*
 * Picks per-app branding from the application's package name: a notification icon resource id, and
 * a logo drawable plus a background for given views. Both public methods work in two stages, first
 * turning the package string into a small integer code with a string switch, then turning that
 * code into an R resource with an integer switch. The codes differ between the two methods, so
 * adding a package means adding it to both string switches and to both code switches, with numbers
 * that match inside each method. Neither method keeps state between calls.
 */
package com.taltator.ancistech.vts.extra;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltator.ancistech.vts.R;

/**
 * Only static helpers; changeLogo modifies views, so under Android's rules it must be called on
 * the UI thread.
 */
public class ChangeUi {

    // Maps the app's package name to its notification icon; unknown packages get the default icon
    public static int getNotificationIcon(String name) {

        // Starts at 0 so that, if the string switch throws (switching on a null String throws
        // NullPointerException), the empty catch leaves this value and the method returns 0 rather
        // than a resource id.
        int notificationIcon = 0;
        // The try guards both switches; any exception is swallowed and whatever notificationIcon
        // holds at that moment is returned.
        try {

            // Stage one maps the package name to a code. A Java String switch matches with equals,
            // so matching is exact and case-sensitive, and any extra suffix on the name misses
            // every case and falls to -1.
            switch (name) {
                // Example: the first case gives code 1, and stage two then replaces 1 with the
                // resource from its own case 1.
                case "com.taltator.balin.vts":
                    notificationIcon = 1;
                    break;

                case "com.taltator.indiantrucker.vts":
                    notificationIcon = 2;
                    break;

                // These two packages get distinct codes 3 and 4, but stage two resolves both codes
                // to the same R.mipmap.gpsdesk.
                case "com.taltator.gpsdeskconsumer.vts":
                    notificationIcon = 3;
                    break;

                case "com.taltator.gpsdeskretail.vts":
                    notificationIcon = 4;
                    break;

                case "com.taltator.flitrack.vts":
                    notificationIcon = 5;
                    break;

                case "com.taltator.abj.vts":
                    notificationIcon = 6;
                    break;

                case "com.taltator.ans.vts":
                    notificationIcon = 7;
                    break;

                // Code 8 resolves to R.mipmap.vts; the icon's resource name does not follow the
                // package string here.
                case "com.taltator.pntr.vts":
                    notificationIcon = 8;
                    break;

                case "com.taltator.myearningcar.vts":
                    notificationIcon = 9;
                    break;

                case "com.taltator.mobilfox.vts":
                    notificationIcon = 10;
                    break;

                case "com.taltator.mapmyfleet.vts":
                    notificationIcon = 11;
                    break;
                case "com.taltator.sahaj.vts":
                    notificationIcon = 12;
                    break;

                case "com.taltator.gwtrackers.vts":
                    notificationIcon = 13;
                    break;


                case "com.taltator.ats.vts":
                    notificationIcon = 14;
                    break;


                case "com.taltator.trackindia.vts":
                    notificationIcon = 15;
                    break;

                case "com.taltator.fleetguard.vts":
                    notificationIcon = 16;
                    break;

                case "com.taltator.mapgen.vts":
                    notificationIcon = 17;
                    break;

                case "com.taltator.tesspl.vts":
                    notificationIcon = 18;
                    break;

                case "com.taltator.mmw.vts":
                    notificationIcon = 19;
                    break;

                case "com.taltator.zoom.vts":
                    notificationIcon = 20;
                    break;

                case "com.taltator.gpsindia.vts":
                    notificationIcon = 21;
                    break;

                case "com.taltator.starvision.vts":
                    notificationIcon = 22;
                    break;

                case "com.taltator.vts4u.vts":
                    notificationIcon = 23;
                    break;

                case "com.taltator.trackgps.vts":
                    notificationIcon = 24;
                    break;

                case "com.taltator.fleetsecure.vts":
                    notificationIcon = 25;
                    break;

                case "com.taltator.safe.vts":
                    notificationIcon = 26;
                    break;

                case "com.taltator.realtrack.vts":
                    notificationIcon = 27;
                    break;

                case "com.taltator.afh.vts":
                    notificationIcon = 28;
                    break;

                case "com.taltator.sarvam.vts":
                    notificationIcon = 29;
                    break;

                case "com.taltator.trackingmantra.vts":
                    notificationIcon = 30;
                    break;

                // Codes jump from 31 to 33 here, and stage two has no case 32 either, so each code
                // from this switch still meets its own case below.
                case "com.taltator.pacetrak.vts":
                    notificationIcon = 31;
                    break;

                case "com.taltator.aditi.vts":
                    notificationIcon = 33;
                    break;

                case "com.taltator.dap.vts":
                    notificationIcon = 34;
                    break;

                case "com.taltator.allsemi.vts":
                    notificationIcon = 35;
                    break;

                // This string equals the Java package of this class; it yields 36, which stage two
                // turns into R.mipmap.ancis.
                case "com.taltator.ancistech.vts":
                    notificationIcon = 36;
                    break;

                case "com.taltator.soltic.vts":
                    notificationIcon = 37;
                    break;

                case "com.taltator.tacmacplus.vts":
                    notificationIcon = 38;
                    break;

                // -1 lies outside every code used in stage two, so it always lands in that
                // switch's default branch.
                default:
                    notificationIcon = -1;
                    break;
            }


            // Stage two reuses the same variable: the small code is replaced by an id from the
            // generated R.mipmap class, so after this switch the value is a resource id, not a
            // code.
            switch (notificationIcon) {

                case 1:
                    notificationIcon = R.mipmap.balin;
                    break;

                case 2:
                    notificationIcon = R.mipmap.it;
                    break;

                case 3:
                    notificationIcon = R.mipmap.gpsdesk;
                    break;

                // Same resource as case 3, so these two packages cannot be told apart by
                // notification icon.
                case 4:
                    notificationIcon = R.mipmap.gpsdesk;
                    break;

                // Case 5 and the default branch both yield R.mipmap.ft, so code 5 and any
                // unrecognised non-null name get the same icon.
                case 5:
                    notificationIcon = R.mipmap.ft;
                    break;

                case 6:
                    notificationIcon = R.mipmap.abj;
                    break;

                case 7:
                    notificationIcon = R.mipmap.ans;
                    break;

                case 8:
                    notificationIcon = R.mipmap.vts;
                    break;

                case 9:
                    notificationIcon = R.mipmap.myearningcar;
                    break;

                case 10:
                    notificationIcon = R.mipmap.mf;
                    break;

                case 11:
                    notificationIcon = R.mipmap.tp;
                    break;

                case 12:
                    notificationIcon = R.mipmap.sahaj;
                    break;

                case 13:
                    notificationIcon = R.mipmap.gw;
                    break;

                case 14:
                    notificationIcon = R.mipmap.ats;
                    break;

                case 15:
                    notificationIcon = R.mipmap.ti;
                    break;

                case 16:
                    notificationIcon = R.mipmap.fg;
                    break;

                case 17:
                    notificationIcon = R.mipmap.mg;
                    break;

                case 18:
                    notificationIcon = R.mipmap.tesspl;
                    break;

                case 19:
                    notificationIcon = R.mipmap.mmw;
                    break;

                case 20:
                    notificationIcon = R.mipmap.zoom;
                    break;

                case 21:
                    notificationIcon = R.mipmap.gps;
                    break;

                case 22:
                    notificationIcon = R.mipmap.starvision;
                    break;

                case 23:
                    notificationIcon = R.mipmap.vts4u;
                    break;

                case 24:
                    notificationIcon = R.mipmap.track_gps;
                    break;

                case 25:
                    notificationIcon = R.mipmap.fs;
                    break;

                case 26:
                    notificationIcon = R.mipmap.safe;
                    break;

                case 27:
                    notificationIcon = R.mipmap.realtrack;
                    break;

                case 28:
                    notificationIcon = R.mipmap.afh;
                    break;

                case 29:
                    notificationIcon = R.mipmap.sarvam;
                    break;

                case 30:
                    notificationIcon = R.mipmap.tm;
                    break;

                case 31:
                    notificationIcon = R.mipmap.pacetrak;
                    break;

                case 33:
                    notificationIcon = R.mipmap.aditi;
                    break;
                case 34:
                    notificationIcon = R.mipmap.dap;
                    break;

                case 35:
                    notificationIcon = R.mipmap.allsemi;
                    break;

                case 36:
                    notificationIcon = R.mipmap.ancis;
                    break;

                case 37:
                    notificationIcon = R.mipmap.soltic;
                    break;

                case 38:
                    notificationIcon = R.mipmap.tacmac;
                    break;

                // Only -1 from stage one can reach here, since every other code stage one produces
                // (1 to 31 and 33 to 38) has its own case above.
                default:
                    notificationIcon = R.mipmap.ft;
                    break;
            }
        } catch (Exception e) {
        }
        // Returns 0 only when stage one threw; in every other case the result is an R.mipmap
        // resource id.
        return notificationIcon;
    }

    // Shows the logo for the app's package name and sets the matching background
    public static void changeLogo(Boolean isDrawer, String Name, ImageView imgLogo, ViewGroup mImgBackground, Context ctx) {

        // Unlike getNotificationIcon, the first switch here has no default branch, so a name that
        // matches nothing simply keeps this -1 and reaches the logo switch's default.
        int img = -1;

        // Only the two switches are inside the try; the background step after it runs even when
        // this block throws.
        try {
            // Codes here are independent of getNotificationIcon's: the first case is 0 here but 1
            // there. A null Name throws on this switch, the catch swallows it, and the later
            // Name.contains call then throws NullPointerException to the caller.
            switch (Name) {
                case "com.taltator.balin.vts":
                    img = 0;
                    break;

                case "com.taltator.indiantrucker.vts":
                    img = 1;
                    break;

                case "com.taltator.gpsdeskconsumer.vts":
                    img = 2;
                    break;

                case "com.taltator.gpsdeskretail.vts":
                    img = 3;
                    break;

                case "com.taltator.flitrack.vts":
                    img = 4;
                    break;

                case "com.taltator.abj.vts":
                    img = 5;
                    break;

                case "com.taltator.ans.vts":
                    img = 6;
                    break;

                case "com.taltator.pntr.vts":
                    img = 7;
                    break;

                case "com.taltator.myearningcar.vts":
                    img = 8;
                    break;

                case "com.taltator.mobilfox.vts":
                    img = 9;
                    break;

                // Codes 10 and 11 are assigned out of textual order: this package gets 11 and the
                // next gets 10. The logo switch follows the numbers, not the order of these cases.
                case "com.taltator.mapmyfleet.vts":
                    img = 11;
                    break;
                case "com.taltator.sahaj.vts":
                    img = 10;
                    break;

                case "com.taltator.gwtrackers.vts":
                    img = 12;
                    break;


                case "com.taltator.ats.vts":
                    img = 13;
                    break;


                case "com.taltator.trackindia.vts":
                    img = 14;
                    break;

                case "com.taltator.fleetguard.vts":
                    img = 15;
                    break;

                case "com.taltator.mapgen.vts":
                    img = 16;
                    break;

                case "com.taltator.tesspl.vts":
                    img = 17;
                    break;

                case "com.taltator.mmw.vts":
                    img = 18;
                    break;

                case "com.taltator.zoom.vts":
                    img = 19;
                    break;

                case "com.taltator.gpsindia.vts":
                    img = 20;
                    break;

                case "com.taltator.starvision.vts":
                    img = 21;
                    break;

                // This package takes 25 while the next three take 22 to 24; only the number
                // decides which logo case runs.
                case "com.taltator.vts4u.vts":
                    img = 25;
                    break;

                case "com.taltator.trackgps.vts":
                    img = 22;
                    break;

                case "com.taltator.fleetsecure.vts":
                    img = 23;
                    break;

                case "com.taltator.safe.vts":
                    img = 24;
                    break;

                case "com.taltator.realtrack.vts":
                    img = 26;
                    break;

                case "com.taltator.afh.vts":
                    img = 27;
                    break;

                case "com.taltator.sarvam.vts":
                    img = 28;
                    break;

                case "com.taltator.trackingmantra.vts":
                    img = 29;
                    break;

                case "com.taltator.pacetrak.vts":
                    img = 30;
                    break;

                case "com.taltator.aditi.vts":
                    img = 31;
                    break;
                case "com.taltator.dap.vts":
                    img = 32;
                    break;
                case "com.taltator.allsemi.vts":
                    img = 33;
                    break;

                case "com.taltator.ancistech.vts":
                    img = 34;
                    break;

                case "com.taltator.soltic.vts":
                    img = 35;
                    break;

                case "com.taltator.tacmacplus.vts":
                    img = 36;
                    break;
            }

            // Every branch skips the ImageView when imgLogo is null, so callers may pass null to set
            // only the background. The background step still runs after this block.
            switch (img) {
                // Each case loads its drawable through ContextCompat.getDrawable with ctx, so ctx
                // must be non-null whenever imgLogo is non-null. If that call throws, the catch
                // swallows it and the ImageView keeps its previous image.
                case 0:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.balin_das));
                    break;

                case 1:

                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.it_logo));
                    break;

                case 2:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.gpsdesk_logo));
                    break;

                // Codes 2 and 3 show the same drawable, matching the icon they share in
                // getNotificationIcon.
                case 3:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.gpsdesk_logo));
                    break;

                case 4:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.flitrack));
                    break;

                case 5:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.abj));
                    break;

                case 6:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ans_logo));
                    break;

                // Code 7 shows a drawable whose name does not follow its package string; search by
                // code when changing one app's logo.
                case 7:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.vts));
                    break;

                case 8:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.myearningcar));
                    break;

                case 9:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.mf_logo));
                    break;

                case 10:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.sahajlogo));
                    break;

                case 11:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.tp_logo));
                    break;

                // Codes 12, 18, 19, 25, 26, 29, 30 and 35 have separate drawer and main-screen
                // logos chosen by isDrawer; every other case ignores isDrawer. isDrawer is a boxed
                // Boolean, so a null value throws NullPointerException on unboxing here, the catch
                // swallows it, and the logo is left unchanged.
                case 12:
                    // Without braces the inner if/else is this if's single statement, so isDrawer
                    // is only read when imgLogo is non-null.
                    if (imgLogo != null)
                        if (isDrawer)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.gw_drawer));
                        else
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.gw_logo_main));
                    break;
                case 13:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ats_logo));

                    break;
                case 14:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ti_logo));

                    break;
                case 15:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.fg_logo));

                    break;
                case 16:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.mg_logo));

                    break;
                case 17:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.tesspl_logo));

                    break;
                case 18:
                    if (imgLogo != null)
                        if (isDrawer)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.mmw_logo_drawer));
                        else
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.mmw_logo));

                    break;
                case 19:
                    if (imgLogo != null)
                        if (isDrawer)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.zoom_drawer));
                        else
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.zoom_logo));

                    break;
                case 20:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.gpsindia_logo));
                    break;
                case 21:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.starvision));

                    break;

                case 22:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.track_gps_logo));

                    break;

                // Code 23 also shows a drawable named unlike its package string.
                case 23:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.hltec_logo));

                    break;

                case 24:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.safe_logo));

                    break;
                case 25:
                    if (imgLogo != null)
                        if (isDrawer)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.vts4u_drawer));
                        else
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.vts4u_logo));

                    break;

                case 26:
                    if (imgLogo != null)
                        if (isDrawer)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.real_track_drawer));
                        else
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.real_track_logo));

                    break;

                case 27:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.afh_logo));

                    break;

                case 28:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.sarvam_logo));

                    break;

                case 29:
                    if (imgLogo != null)
                        if (isDrawer)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.tracking_mantra_drawer));
                        else
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.trackingmantra_logo));

                    break;

                case 30:
                    if (imgLogo != null)
                        if (isDrawer)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.pacetrak_drawer));
                        else
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.pacetrak_logo));
                    break;

                case 31:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.aditi_logo));

                    break;
                case 32:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dap_logo));

                    break;
                case 33:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.allsemi_logo));

                    break;

                case 34:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ancis_logo));

                    break;
                case 35:
                    if (imgLogo != null)
                        if (isDrawer)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.soltic_drawer));
                        else
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.soltic_logo));
                    break;

                case 36:
                    if (imgLogo != null)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.tacmac_logo));
                    break;

                // Reached by -1, so by any name not matched above; it shows the same drawable as
                // code 4, just as getNotificationIcon's default shares its icon with code 5.
                default:
                    if (imgLogo != null)
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.flitrack));
                    break;
            }
        } catch (Exception e) {
        }

        // Checks run in this order: any Name containing "aditi" anywhere wins first, then an exact
        // match on one package, then a shared background drawable for all other names. The first
        // two set a plain colour, the last a drawable resource. A null mImgBackground skips all
        // three, and a null Name throws here because this step is outside the try.
        if (mImgBackground != null && Name.contains("aditi"))
            mImgBackground.setBackgroundColor(ContextCompat.getColor(ctx, R.color.cAditiBackground));
        else if (mImgBackground != null && Name.equals("com.taltator.allsemi.vts"))
            mImgBackground.setBackgroundColor(ContextCompat.getColor(ctx, R.color.callsemiBackground));
        else if (mImgBackground != null)
            mImgBackground.setBackgroundResource(R.drawable.background);
    }
}
