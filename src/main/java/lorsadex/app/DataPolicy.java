package lorsadex.app;

/**
 * Static data policy screen, shown like the terms: an up arrow and a screen-view hit.
 */
public class DataPolicy extends TermsOfService
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_data_policy;
    }

    @Override
    protected int getTitleId()
    {
        return R.string.title_activity_data_policy;
    }
}
