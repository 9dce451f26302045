/*
 * Abstract AdShower that adds nothing; subclasses still supply the views and presenters.
 */
package ad.loading;

import android.content.Context;

public abstract class SimpleAdShower extends AdShower {

    public SimpleAdShower(Context context) {
        super(context);
    }

}
