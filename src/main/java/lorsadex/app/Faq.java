package lorsadex.app;

/**
 * Static questions and answers screen with an up arrow and a screen-view hit.
 */
public class Faq extends StaticPage
{
    public Faq()
    {
        super(R.layout.activity_faq, R.string.title_activity_faq);
    }
}
