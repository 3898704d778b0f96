/*
 * Builds the text-field filters for a length limit and an optional refusal of pastes.
 */
package textinput;

import android.text.InputFilter;

public class InputFilterFactory
{
    public static InputFilter[] createFilters(int length, boolean allowCopyPaste)
    {
        InputFilter lengthFilter = new InputFilter.LengthFilter(length);
        if (allowCopyPaste)
        {
            return new InputFilter[]{ lengthFilter };
        }
        // Any single insertion longer than one character is dropped, whether it is pasted or set
        // in code.
        InputFilter pasteFilter = (source, start, end, dest, dstart, dend) -> end - start > 1 ? "" : null;
        return new InputFilter[]{ pasteFilter, lengthFilter };
    }
}
