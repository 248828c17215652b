/*
 * Builds four shared width tables once, when the class is first loaded. Each table sets its own
 * primary and secondary default and alt values. The bold, italic and bold-italic tables reuse the
 * default table's widths array rather than copying it.
 */
package com.solvalio.document.fonts;

public class FontWidths {
	public static WidthTable defaultWidths;
	public static WidthTable boldWidths;
	public static WidthTable italicWidths;
	public static WidthTable boldItalicWidths;

	 static {
		// The default table has to be built first, because the other three tables take its widths
		// array.
		defaultWidths =  new WidthTable();
		defaultWidths.primaryDefault = 820;
		defaultWidths.primaryAlt =  143;
		defaultWidths.secondaryDefault = 820;
		defaultWidths.secondaryAlt =  143;
		// The array holds 256 entries in 16 rows of 16. Each row's trailing comment gives the
		// index of its first entry, so index 32 is 278 and index 33 is 974.
		defaultWidths.widths = new int[] { 
				   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, //   0
				   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, //  16
				 278, 974, 961, 974, 980, 719, 789, 790, 791, 690, 960, 939, 549, 855, 911, 933, //  32
				 911, 945, 974, 755, 846, 762, 761, 571, 677, 763, 760, 759, 754, 494, 552, 537, //  48
				 577, 692, 786, 788, 788, 790, 793, 794, 816, 823, 789, 841, 823, 833, 816, 831, //  64
				 923, 744, 723, 749, 790, 792, 695, 776, 768, 792, 759, 707, 708, 682, 701, 826, //  80
				 815, 789, 789, 707, 687, 696, 689, 786, 787, 713, 791, 785, 791, 873, 761, 762, //  96
				 762, 759, 759, 892, 892, 788, 784, 438, 138, 277, 415, 392, 392, 668, 668,   0, // 112
				 390, 390, 317, 317, 276, 276, 509, 509, 410, 410, 234, 234, 334, 334,   0,   0, // 128
				   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, // 144
				   0, 732, 544, 544, 910, 667, 760, 760, 776, 595, 694, 626, 788, 788, 788, 788, // 160
				 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, // 176
				 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, 788, // 192
				 788, 788, 788, 788, 894, 838,1016, 458, 748, 924, 748, 918, 927, 928, 928, 834, // 208
				 873, 828, 924, 924, 917, 930, 931, 463, 883, 836, 836, 867, 867, 696, 696, 874, // 224
				   0, 874, 760, 946, 771, 865, 771, 888, 967, 888, 831, 873, 927, 970, 918,   0, // 240
		};
		
		boldWidths = new WidthTable();
		boldWidths.primaryDefault = 962;
		boldWidths.primaryAlt =  228;
		boldWidths.secondaryDefault = 718;
		boldWidths.secondaryAlt =  207;
		// This shares the array reference, so a change to one element through any of the four
		// tables shows in all of them.
		boldWidths.widths = defaultWidths.widths;
		
		italicWidths = new WidthTable();
		italicWidths.primaryDefault = 931;
		italicWidths.primaryAlt =  225;
		italicWidths.secondaryDefault = 718;
		italicWidths.secondaryAlt =  207;
		italicWidths.widths = defaultWidths.widths;
		
		// Bold-italic repeats the bold table's four values (962, 228, 718, 207) and differs from
		// italic only in its primary pair.
		boldItalicWidths = new WidthTable();
		boldItalicWidths.primaryDefault = 962;
		boldItalicWidths.primaryAlt =  228;
		boldItalicWidths.secondaryDefault = 718;
		boldItalicWidths.secondaryAlt =  207;
		boldItalicWidths.widths = defaultWidths.widths;
	}
}
