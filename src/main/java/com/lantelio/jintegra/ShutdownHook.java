/*
 * Releases everything known to Cleaner when the thread runs, with a message passed to Log.discard
 * before and after. The second message is reached only if releaseAll returns normally.
 */
package com.lantelio.jintegra;

class ShutdownHook extends Thread {

    public void run() {
        Log.discard(unscramble(""));
        Cleaner.releaseAll();
        Log.discard(unscramble(""));
    }

    // decodes a string scrambled with a repeating five-value XOR key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 82;
                    break;
                }
                case 1: {
                    key = 70;
                    break;
                }
                case 2: {
                    key = 4;
                    break;
                }
                case 3: {
                    key = 28;
                    break;
                }
                default: {
                    key = 104;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
