package com.d.a.a.charset;

import java.util.BitSet;

/**
 * Checks characters (by their char encoding) whether they're contained in some specified set.
 * <p/>
 */
public class CharMatcher
{
    /**
     * Bit set that encodes characters.
     */
    private final BitSet bitSet;


    /**
     * Flag indicating whether any character outside the 0-127 range matches.
     */
    private final boolean matchNonAscii;


    /**
     * Creates a char matcher.
     * <p/>
     *
     * @param bitSet        The bit set encoding the matching characters in the 0-127 range.
     * @param matchNonAscii Whether characters outside the 0-127 range match.
     */
    public CharMatcher( BitSet bitSet, boolean matchNonAscii )
    {
        this.bitSet = bitSet;
        this.matchNonAscii = matchNonAscii;
    }


    /**
     * Checks a string using this matcher, returning true if the string contains only matching characters.
     * <p/>
     *
     * @param s The string to check.
     *
     * @return True, when all characters in the string match, false otherwise.
     */
    public boolean check( String s )
    {
        // An empty string has no character to reject, so it always matches.
        for ( int i = 0; i < s.length(); i++ )
        {
            char ch = s.charAt( i );

            // Characters from 128 up are decided by matchNonAscii alone. The bit set is read only
            // below 128, so bits set above 127 never affect a match. Each half of a surrogate pair
            // is at least 128, so both halves follow the flag.
            if ( ch >= 128 )
            {
                if ( !matchNonAscii )
                {
                    return false;
                }
            }
            else if ( !bitSet.get( ch ) )
            {
                return false;
            }
        }

        // All characters match.
        return true;
    }


    /**
     * Similar to {@link #toString(boolean)} with the {@code omitUnprintable} parameter set to false.
     * <p/>
     *
     * @return A human-readable representation of this char matcher.
     */
    @Override
    public String toString()
    {
        return toString( false );
    }


    /**
     * Implements toString() with an option to exclude non-printable ASCII characters.
     * <p/>
     *
     * @param omitUnprintable If true, will exclude all non-printable ASCII characters (less than ord 32, other than
     *                        tab, newline and carriage return, and ord 127) from the output.
     *
     * @return A string representation of this char matcher.
     */
    public String toString( boolean omitUnprintable )
    {
        StringBuilder sb = new StringBuilder();
        sb.append( '[' );

        // Only the ASCII bits are listed; the non-ASCII flag does not appear in the output.
        for ( int i = 0; i < 128; i++ )
        {
            if ( !bitSet.get( i ) )
            {
                continue;
            }

            char c = ( char ) i;

            String special = null;
            switch ( c )
            {
                case '\n':
                    special = "\\n";
                    break;
                case '\t':
                    special = "\\t";
                    break;
                case '\r':
                    special = "\\r";
                    break;
                case ' ':
                    special = "<space>";
                    break;
                default:
                    // Tab, newline and carriage return are handled above and are never omitted.
                    // Other control chars and DEL appear as their decimal code, e.g. 7 becomes
                    // "(7)".
                    if ( ( i < 32 ) || ( i == 127 ) )
                    {
                        if ( omitUnprintable )
                        {
                            continue;
                        }

                        special = '(' + String.valueOf( i ) + ')';
                    }
            }

            // Each entry is preceded by a space, e.g. "[ a b ]". An empty set gives "[ ]".
            sb.append( ' ' );

            if ( special == null )
            {
                sb.append( c );
            }
            else
            {
                sb.append( special );
            }
        }

        sb.append( " ]" );

        return sb.toString();
    }


    /**
     * Inverts this char matcher, returning a new instance, which matches all characters this character matcher doesn't
     * match and vice versa.
     * <p/>
     *
     * @return The inversion of this char matcher.
     */
    public CharMatcher invert()
    {
        // Cloned so that this matcher's set stays unchanged.
        BitSet newBitSet = ( BitSet ) bitSet.clone();
        // Only bits 0-127 are flipped and the flag is negated on its own, so every char matches
        // exactly one of the two matchers. Bits above 127 are copied unchanged and are still never
        // read.
        newBitSet.flip( 0, 128 );
        return new CharMatcher( newBitSet, !matchNonAscii );
    }

    /**
     * A builder for char matcher objects.
     */
    public static class Builder
    {
        /**
         * Encodes specific characters.
         */
        private final BitSet bitSet;


        /**
         * Flag indicating whether to match all non-ascii chars.
         */
        private boolean matchNonAscii;


        /**
         * Creates a new builder with default values.
         */
        public Builder()
        {
            // 128 is only the initial size; the set grows if a higher bit is set.
            bitSet = new BitSet( 128 );
            matchNonAscii = false;
        }


        /**
         * Creates a new builder, initializing it with the values from another char matcher.
         * <p/>
         *
         * @param matcher A char matcher to initialize this builder with.
         */
        public Builder( final CharMatcher matcher )
        {
            // Cloned so that edits made through this builder leave the source matcher unchanged.
            bitSet = ( BitSet ) matcher.bitSet.clone();
            matchNonAscii = matcher.matchNonAscii;
        }


        /**
         * Sets the bit for chars in the specified string.
         * <p/>
         *
         * @param chars    The chars.
         * @param newState The new state (one bit for all the bits).
         */
        private void setChars( String chars, boolean newState )
        {
            for ( int i = 0; i < chars.length(); i++ )
            {
                char ch = chars.charAt( i );
                // A char above 127 sets a bit that check never reads. Only allowNonAscii or
                // addAllChars change how non-ASCII chars match.
                bitSet.set( ch, newState );
            }
        }


        /**
         * Adds a single char to encode.
         * <p/>
         *
         * @param c The char to add.
         *
         * @return This builder.
         *
         * @see CharMatcher.Builder#removeChar(char)
         */
        public Builder addChar( char c )
        {
            bitSet.set( c );
            return this;
        }


        /**
         * Removes a single char to encode.
         * <p/>
         *
         * @param c The char to remove.
         *
         * @return This builder.
         *
         * @see CharMatcher.Builder#addChar(char)
         */
        public Builder removeChar( char c )
        {
            bitSet.set( c, false );
            return this;
        }


        /**
         * Adds all chars in the specified string.
         * <p/>
         *
         * @param chars A string of characters to add.
         *
         * @return This builder.
         *
         * @see CharMatcher.Builder#removeChars(java.lang.String)
         */
        public Builder addChars( String chars )
        {
            setChars( chars, true );
            return this;
        }


        /**
         * Removes all chars specified in the specified string;
         * <p/>
         *
         * @param chars A string of characters to remove.
         *
         * @return This builder.
         *
         * @see CharMatcher.Builder#addChars(java.lang.String)
         */
        public Builder removeChars( String chars )
        {
            setChars( chars, false );
            return this;
        }


        /**
         * Adds a range of ASCII chars to the match list of this builder.
         * <p/>
         *
         * @param from The first character number.
         * @param to   The last character number.
         *
         * @return This builder.
         */
        public Builder addRange( int from, int to )
        {
            // The to bound is inclusive, while BitSet.set excludes its upper bound, hence the +1.
            // For example, addRange(0x20, 0x7E) sets 126 - 32 + 1 = 95 bits. from == to + 1 sets
            // nothing. A negative from, or from > to + 1, makes BitSet throw
            // IndexOutOfBoundsException.
            bitSet.set( from, to + 1 );
            return this;
        }


        /**
         * Allows all characters.
         * <p/>
         *
         * @return This builder.
         */
        public Builder addAllChars()
        {
            // The flag is set as well, so the result accepts every string.
            bitSet.set( 0, 128 );
            matchNonAscii = true;

            return this;
        }


        /**
         * Adds the printable ASCII range 0x20-0x7E (space to tilde).
         * <p/>
         *
         * @return This builder.
         */
        public Builder addPrintableAscii()
        {
            return addRange( 0x20, 0x7E );
        }


        /**
         * Allow non-ascii chars (outside the 0-127 encoding).
         * <p/>
         *
         * @return This builder.
         */
        public Builder allowNonAscii()
        {
            matchNonAscii = true;
            return this;
        }


        /**
         * Builds a new char matcher from the specified settings.
         * <p/>
         *
         * @return The newly created char matcher.
         */
        public CharMatcher build()
        {
            return new CharMatcher( ( BitSet ) bitSet.clone(), matchNonAscii );
        }
    }
}
