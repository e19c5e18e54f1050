package com.pelmevia.kfgj.ui.ask;

/**
 * The ask tab (tab 2). MainActivity treats the current tab as an AskFragment (back presses go to
 * its page, picked photos to its upload), so the tab is the consultation page of AskFragment.
 */
public class FlutterAskFragment extends AskFragment {
}
