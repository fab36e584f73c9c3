/*
 * Runs a single AES decryption of a fixed ciphertext, using a key hashed from a secret, and
 * reports only failures.
 */
package com.evvivex.web.logger.aop;

import com.evvivex.utils.CodecUtils;

public class Test {
    public static void main(String args[]) {
        String text = "Eix/A6c2H6wSzWPcsthG0uNrw2jB5nf8tOooPHIgC08cSaE7LuLKvjeEHbmq/M1E1Bd7A0LqdPUbIl0rC6jsL11Jwnmn5KGLfbQfFk8MRJ52ZVqirOrO0eqh6/PnmD4D";
        String secretKey = "<secret-key>";
        try {
            // AES key is derived as md5(md5(secretKey) + secretKey)
            CodecUtils.aesDecrypt(text, CodecUtils.md5(CodecUtils.md5(secretKey) + secretKey));
        } catch (Exception e) {
            // A hashing or decryption failure ends up here, and main then returns normally after
            // printing the trace.
            e.printStackTrace();
        }
    }
}
