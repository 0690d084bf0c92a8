/*
 * Compares hashes of certificate objects reached from the activity against one fixed 16-byte
 * value, making every platform call through reflection with class, method and field names rebuilt
 * at runtime by decodeString. checkCertificate packs the expected value as four ints and hands it
 * to verifyCertificate, which follows a chain of reflective calls to an array, hashes each element
 * and compares. Result codes: 0 on a match, 1 when nothing matches, 2 when any reflective step
 * throws.
 */
package renverex.util;

import com.braletec.sig.android.activity.HomeActivity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class CertificateChecker {
   // encoded string table and base offset used by decodeString
   private static byte[] stringData;
   /**
    * stringData and stringBase are each assigned twice in the static block; the later table and
    * base 126 are what decodeString and the offsets below read.
    */
   private static int stringBase;

   static {
      stringData = new byte[]{54, 104, 20, -90, -8, -1, -1, -17, -4, -16, 7, -17, 0, 3, 2, 51, -56, -15, -2, -9, 12, -12, -9,
              67, -69, 0, 60, -37, -20, -5, -11, 7, -9, -1, 25, -40, 5, -12, -1, -18, 33, -20, -5, -11, 7, -9, -1, 25,
              -40, 5, -12, 2, 42, -58, 2, 12, 33, -52, -3, 14, -27, -16, 7, -17, 0, 3, 2, 51, -56, -15, -2, -9, 12,
              -12, -9, 67, -69, 0, 60, -40, -25, -1, -10, 10, -22, -4, 0, 10, -1, -18, 33, -20, -5, -11, 7, -9, -1,
              20, -22, -15, 5, 6, -24, 18, 48, -72, 11, -1, -21, 0, 6, -14, -8, 72, -34, -27, -17, -3, 15, -9, -1, 30,
              -40, -1, -1, -17, -4, 6, 12, 7, -1, -10, 10, -22, -4, 0, 10, -17, -1, -18, 40, -40, -8, -4, 16, -16, 8,
              -5, -1, -18, 33, -20, -5, -11, 7, -9, -1, 21, -23, -16, 10, -9, -1, -16, -16, 7, -17, 0, 3, 2, 51, -56,
              -15, -2, -9, 12, -12, -9, 67, -24, -47, -2, -9, 12, -22, 1, -16, 7, -17, 0, 3, 2, 51, -56, -15, -2, -9,
              12, -12, -9, 67, -69, 0, 60, -37, -20, -5, -11, 7, -9, -1, 21, -23, -16, 10, -9, -1, -16};
      stringBase = 241;
      stringData = new byte[]{79, -97, 81, -66, 8, 1, 1, 17, 4, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69,
              0, -60, 37, 20, 5, 11, -7, 9, 1, -25, 40, -5, 12, 1, 18, -33, 20, 5, 11, -7, 9, 1, -25, 40, -5, 12, -2,
              -42, 58, -2, -12, -33, 52, 3, -14, 27, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69, 0,
              -60, 40, 25, 1, 10, -10, 22, 4, 0, -10, 1, 18, -33, 20, 5, 11, -7, 9, 1, -20, 22, 15, -5, -6, 24, -18,
              -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 34, 27, 17, 3, -15, 9, 1, -30, 40, 1, 1, 17, 4, -6, -12, -7, 1,
              10, -10, 22, 4, 0, -10, 17, 1, 18, -40, 40, 8, 4, -16, 16, -8, 5, 1, 18, -33, 20, 5, 11, -7, 9, 1, -21,
              23, 16, -10, 9, 1, 16, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 24, 47, 2, 9, -12, 22,
              -1, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69, 0, -60, 37, 20, 5, 11, -7, 9, 1, -21,
              23, 16, -10, 9, 1, 16};
      stringBase = 126;
   }

   public static int checkCertificate(HomeActivity activity) {
      IntBuffer expected = IntBuffer.allocate(4);
      // Four ints hold 16 bytes in big-endian order, matching how ByteBuffer.asIntBuffer views the
      // computed hash.
      expected.put(-873875174).put(-444398746).put(222102757).put(623813549);
      return verifyCertificate(activity, expected);
   }

   /**
    * Returns 0 if a certificate hash matches the expected one, 1 if none matches, 2 on error.
    */
   private static int verifyCertificate(HomeActivity activity, IntBuffer expected) {
      Object source;
      // This no-argument call on the activity yields the target of the two-argument call further
      // down.
      try {
         source = Class.forName(decodeString(160, (byte) (stringData[28] - 1), (byte) stringData[82]))
                 .getMethod(decodeString(144, (byte) (stringData[111] - 1), (byte) stringData[9]), new Class[0])
                 .invoke(activity, new Object[0]);
      } catch (Throwable e) {
         // Rethrowing the cause sends both wrapped invocation failures and lookup failures (where
         // the cause is null, so the throw raises NullPointerException) into the inner catch,
         // which returns 2.
         try {
            throw e.getCause();
         } catch (Throwable cause) {
            return 2;
         }
      }

      Object sourceArgument;
      try {
         sourceArgument = Class.forName(decodeString(160, (byte) (stringData[28] - 1), (byte) stringData[82]))
                 .getMethod(decodeString((short) (stringBase & 0x1d5), (byte) (stringData[111] - 1), (byte) (stringData[28] - 1)), new Class[0])
                 .invoke(activity, new Object[0]);
      } catch (Throwable e) {
         try {
            throw e.getCause();
         } catch (Throwable cause) {
            return 2;
         }
      }

      Object info;
      try {
         Object[] arguments = new Object[2];
         // The looked-up method takes a String and an int; the int flag is boxed here and unboxed
         // by Method.invoke.
         arguments[1] = 64;
         arguments[0] = sourceArgument;
         info = Class.forName(decodeString(182, (byte) (stringData[28] - 1), (byte) stringData[12]))
                 .getMethod(decodeString((short) stringData[114], (byte) (stringData[111] - 1), (byte) (stringData[28] - 1)), String.class, int.class)
                 .invoke(source, arguments);
      } catch (Throwable e) {
         try {
            throw e.getCause();
         } catch (Throwable cause) {
            return 2;
         }
      }

      try {
         // The field read from info must hold an array; each element is hashed in turn and the
         // loop returns on the first match.
         for (Object certificate : (Object[]) Class.forName(decodeString((short) stringData[29], (byte) (stringData[28] - 1), (byte) stringData[58]))
                 .getField(decodeString((short) (stringBase - 1), (byte) stringData[5], (byte) stringData[158])).get(info)) {
            String algorithmName = decodeString((short) (stringBase - 3), (byte) (stringData[35] - 1), (byte) -stringData[121]);
            Object digest;
            try {
               Object[] arguments = {algorithmName};
               // Invoked with a null target, so the method must be static; a fresh digest object
               // is fetched for each element.
               digest = Class.forName(decodeString((short) -stringData[1], (byte) stringData[82], (byte) -stringData[101]))
                       .getMethod(decodeString(134, (byte) (stringData[111] - 1), (byte) stringData[84]), String.class).invoke(null, arguments);
            } catch (Throwable e) {
               // Here the cause is rethrown with no local catch, so it reaches the outer catch and
               // the method returns 2.
               throw e.getCause();
            }
            Object certificateBytes;
            try {
               certificateBytes = Class.forName(decodeString((short) (stringData[53] - 1), (byte) (stringData[28] - 1), (byte) stringData[29]))
                       .getMethod(decodeString((short) stringData[180], (byte) stringData[12], (byte) stringData[84]), new Class[0])
                       .invoke(certificate, new Object[0]);
            } catch (Throwable e) {
               throw e.getCause();
            }
            byte[] hash;
            try {
               Object[] arguments = {certificateBytes};
               hash = (byte[]) Class.forName(decodeString((short) -stringData[1], (byte) stringData[82], (byte) -stringData[101]))
                       .getMethod(decodeString((short) stringData[12], (byte) stringData[9], (byte) stringData[60]), byte[].class).invoke(digest, arguments);
            } catch (Throwable e) {
               throw e.getCause();
            }
            // The puts left expected's position at 4, so rewind is needed for all four ints to
            // count; IntBuffer equality compares remaining elements, so only a 16-byte hash with
            // the same values matches, and a 20-byte hash never does.
            if (ByteBuffer.wrap(hash).asIntBuffer().equals(((Buffer) expected).rewind())) {
               return 0;
            }
         }
         // Reached when no element matched, an empty array included.
         return 1;
      } catch (Throwable e) {
         return 2;
      }
   }

   /**
    * Decodes a string from the encoded string table.
    */
   private static String decodeString(int offset, int first, byte length) {
      int index = offset + 4;
      int position = -1;
      // Output size is 33 - length, so length 30 yields 3 characters and reads two table bytes
      // starting at offset + 4.
      int size = 33 - length;
      byte[] data = stringData;
      int value = 116 - first;
      byte[] chars = new byte[size];
      int last = size - 1;

      while (true) {
         position++;
         chars[position] = (byte) value;
         if (position == last) {
            // The String(byte[], int hibyte) constructor with 0 maps each byte to a char with a
            // zero high byte, and intern returns the canonical instance.
            return new String(chars, 0).intern();
         }

         // Each later character is the previous value plus the next table byte minus 3; storing
         // casts to byte, so only the low 8 bits are kept.
         int next = data[index] + value;
         index++;
         value = next - 3;
      }
   }
}
