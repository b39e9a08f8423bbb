package app.util;

abstract public class Base64Tables {

   // Bang ma hoa
   public static final char[] ENCODE_TABLE = new char[64];

   // Bang giai ma
   public static final byte[] DECODE_TABLE;

   // Tao bang ma hoa
   static
   {
      // Index order is 0-25 'A'-'Z', 26-51 'a'-'z', 52-61 digits, 62 '+' and 63 '/'.
      int idx = 0;

      // Tao ky tu 'A'-'Z'
      for ( char c = 'A' ; c <= 'Z' ; c++ )
         ENCODE_TABLE[idx++] = c;

      // Tao ky tu 'a'-'z'
      for ( char c = 'a' ; c <= 'z' ; c++ )
         ENCODE_TABLE[idx++] = c;

      // Tao ky tu '0'-'9'
      for ( char c = '0' ; c <= '9' ; c++ )
         ENCODE_TABLE[idx++] = c;

      // Tao ky tu '+' va '/'
      ENCODE_TABLE[idx++] = '+';
      ENCODE_TABLE[idx  ] = '/';
   }

   // Tao bang giai ma
   static
   {
      // Covers ASCII only. Every char outside the alphabet maps to -1, e.g. '='.
      DECODE_TABLE = new byte[128];
      for ( int i = 0 ; i < DECODE_TABLE.length ; i++ )
         DECODE_TABLE[i] = -1;

      for ( int i = 0 ; i < 64 ; i++ )
         DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
   }

}
