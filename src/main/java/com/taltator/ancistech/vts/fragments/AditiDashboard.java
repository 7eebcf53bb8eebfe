package com.taltator.ancistech.vts.fragments;

/**
 * The dashboard for packages containing "aditi": the same screen as Dashboard.
 */
public class AditiDashboard extends Dashboard {
}
