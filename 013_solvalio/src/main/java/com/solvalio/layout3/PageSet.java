/*
 * Groups page layouts with a shared background image and a FontResolver.
 */
package com.solvalio.layout3;

import com.solvalio.text.FontResolver;

import java.util.List;

public interface PageSet {
	List<? extends PageLayout> getPages();
	ImageSource getBackground();
	FontResolver getLayoutRules();
}
