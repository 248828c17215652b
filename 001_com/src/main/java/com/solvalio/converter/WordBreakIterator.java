package com.solvalio.converter;

import java.text.BreakIterator;
import java.text.CharacterIterator;

public class WordBreakIterator extends BreakIterator {

    private CharacterIterator text;

    @Override
    public int current() {
        return text.getIndex();
    }

    @Override
    public int first() {
        text.setIndex(text.getBeginIndex());
        return current();
    }

    @Override
    public int following(int offset) {
        text.setIndex(offset);
        return next();
    }

    @Override
    public CharacterIterator getText() {
        return text;
    }

    @Override
    public int last() {
        text.setIndex(text.getEndIndex());
        return current();
    }

    @Override
    public int next() {
        if( text.getEndIndex() == text.getIndex() ) {
            return BreakIterator.DONE;
        }
        
        // A separator character is stepped over alone, so "a b" gives breaks at 1, 2 and 3.
        if( Character.isWhitespace(text.current()) || text.current() == '-' || text.current() == '\uf220') {
            text.next();
        } else {
            char last = 0;
            // The test on last lets a hyphen be consumed and then stops the scan, so "well-known"
            // first breaks at 5, after "well-".
            while( text.getIndex() != text.getEndIndex() && !Character.isWhitespace(text.current()) 
                    && last != '-' && text.current() != '\uf220') {
                last = text.current();
                text.next();
            }
        }
        return text.getIndex();
    }

    /**
     * A positive n steps forward and a negative n steps back. The walk stops early on DONE and
     * returns it, and n of 0 returns the current index.
     */
    @Override
    public int next(int n) {
        int elt = current();
        while (n > 0) {
            n--;
            elt = next();
            if (elt == BreakIterator.DONE)
                break;
        }
        while( n<0 ) {
            n++;
            elt = previous();
            if( elt == BreakIterator.DONE)
                break;
        }
        return elt;
    }

    @Override
    public int previous() {
        if (text.getBeginIndex() == text.getIndex()) {
            return BreakIterator.DONE;
        }

        char c = (char) 0;
        char last = (char) 0;
        do {
            c = text.previous();
            last = (char) 0;
            if (text.getIndex() != text.getBeginIndex()) {
                last = text.previous();
                text.next();
            }
        } while (text.getIndex() != text.getBeginIndex() && last != '-' && !Character.isWhitespace(c) && text.current() != '\uf220'
                && !Character.isWhitespace(last) && last != '\uf220');

        return text.getIndex();
    }

    /**
     * @see java.text.BreakIterator#setText(java.text.CharacterIterator)
     */
    @Override
    public void setText(CharacterIterator newText) {
        // Only the reference is stored; the iterator's existing index is left as it is.
        this.text = newText;
    }
}
