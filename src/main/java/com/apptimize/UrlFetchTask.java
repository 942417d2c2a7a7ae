/*
 * Task that passes a UrlFetchAction wrapping itself, together with the UserTagManager tag and a
 * static label, to TaskRunner.runLabeled. The url and the key-value sink are kept in fields on
 * this task for that action.
 */
package com.apptimize;

class UrlFetchTask extends ApptimizeTask
{
    final String url;
    final KeyValueSink callback;
    final UserTagManager owner;
    private static final String strings;


    UrlFetchTask(final UserTagManager owner, final String url, final KeyValueSink callback)
    {
        super();
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }


    @Override
    public void run()
    {
        TaskRunner.runLabeled(UserTagManager.tag, new UrlFetchAction(this), UrlFetchTask.strings);
    }

    static
    {
        // Decodes the obfuscated string constant.
        final char[] chars = "".toCharArray();
        int index = 0;
        // The character at index i is XOR-ed with the key for i % 5; for example, index 6 gives 1
        // and so key 48.
        while (index < chars.length)
        {
            final int key;
            switch (index % 5)
            {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        strings = new String(chars).intern();
    }
}
