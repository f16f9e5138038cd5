package lorsadex.app;

/**
 * Static questions and answers screen, shown like the terms: an up arrow and a screen-view hit.
 */
public class Faq extends TermsOfService
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_faq;
    }

    @Override
    protected int getTitleId()
    {
        return R.string.title_activity_faq;
    }
}
