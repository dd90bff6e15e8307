package app.guide

import android.content.Context
import app.tutorial.Guide

/**
 * Stand-in for an offer guide the window's rules name, of which nothing else is known: it is never due, so the offers after
 * it in the rules come as they would without it.
 */
class CategoryActionCallback(controller: GuideController) : Guide(controller) {
    companion object {
        /**
         * Always false, whatever the context, so this guide is never due.
         */
        fun shouldShow(context: Context): Boolean = false
    }
}
