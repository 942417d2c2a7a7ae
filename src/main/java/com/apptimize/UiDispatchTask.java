/*
 * Task that, when run, wraps itself in a UiRunnableTask and passes it to TaskRunner.runLabeled
 * with the UiHandler tag and a static label, so the wrapped runnable executes through that runner
 * rather than directly.
 */
package com.apptimize;

class UiDispatchTask extends ApptimizeTask
{
    final ApptimizeTask runnable;
    private static final String strings;
    final UiHandler owner;


    UiDispatchTask(final UiHandler owner, final ApptimizeTask runnable)
    {
        super();
        this.owner = owner;
        this.runnable = runnable;
    }


    @Override
    public void run()
    {
        TaskRunner.runLabeled(UiHandler.TAG, new UiRunnableTask(this), UiDispatchTask.strings);
    }

    static
    {
        // Decodes the obfuscated string constant.
        final char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XOR-ed with a key chosen by its index mod 5; for example, index 4
        // falls to the default case and uses key 111.
        while (index < chars.length)
        {
            final int key;
            switch (index % 5)
            {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        strings = new String(chars).intern();
    }
}
