package com.solvalio.pdfStudio.tabs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ListUtils {
	private ListUtils() {
	}

	/**
	 * Keeps the order of list, not of others; items repeated in list are kept each time. Lookups
	 * go through a HashSet, so equality is by equals/hashCode.
	 */
	static <T> List<T> intersect(List<T> list, Collection<T> others) {
		Set<T> set = new HashSet<>(others);
		List<T> result = new ArrayList<>(others.size());
		for (T item : list) {
			if (set.contains(item))
				result.add(item);
		}
		return result;
	}

	static <T> List<T> subtract(List<T> list, Collection<T> others) {
		Set<T> set = new HashSet<>(others);
		// Clamped at 0 because others may hold more items than list, and a negative capacity
		// throws.
		List<T> result = new ArrayList<>(Math.max(0, list.size() - others.size()));
		for (T item : list) {
			if (!set.contains(item))
				result.add(item);
		}
		return result;
	}

	/**
	 * targetIndex counts positions among the unselected items. Example: [A,B,C,D], selected {B},
	 * target 2 gives remaining [A,C,D] and result [A,C,B,D]. Selected items not in original are
	 * ignored.
	 */
	static <T> List<T> moveGroupToIndex(List<T> original, Collection<T> selected, int targetIndex) {
		List<T> selectionInOriginalOrder = intersect(original, selected);
		List<T> remaining = subtract(original, selected);
		int clampedTarget = Math.max(0, Math.min(targetIndex, remaining.size()));

		List<T> result = new ArrayList<>(original.size());
		result.addAll(remaining.subList(0, clampedTarget));
		result.addAll(selectionInOriginalOrder);
		result.addAll(remaining.subList(clampedTarget, remaining.size()));
		return result;
	}

	/**
	 * Computes the sequence of (fromIndex, toIndex) single-item moves needed to
	 * transform {@code original} into {@code desired}. Returns an empty list if
	 * the two lists differ in size or an item of {@code desired} is not found.
	 * Each move is applied in order: the item at {@code fromIndex} in the list
	 * as transformed so far is removed and inserted at {@code toIndex}.
	 */
	static <T> List<int[]> computeMoves(List<T> original, List<T> desired) {
		List<int[]> result = new ArrayList<>();
		if (original.size() != desired.size())
			return result;

		List<T> current = new ArrayList<>(original);
		for (int i = 0; i < desired.size(); i++) {
			T target = desired.get(i);
			// Once step i runs, positions 0..i match desired, so there are at most size moves.
			if (current.get(i) == target || current.get(i).equals(target))
				continue;
			int from = current.indexOf(target);
			if (from < 0)
				return new ArrayList<>();
			current.remove(from);
			current.add(i, target);
			result.add(new int[] { from, i });
		}
		return result;
	}
}
