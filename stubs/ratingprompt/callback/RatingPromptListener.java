/*
 * Stand-in for the rating prompt library's listener (ratingprompt.callback), outside code that no
 * registry serves: the user's answer to the rating prompt.
 */
package ratingprompt.callback;

public interface RatingPromptListener {
    /** The prompt was dismissed without a rating. */
    void onCancel();

    /** The rating was below the threshold. */
    void onNo();

    /** The rating was at or above the threshold. */
    void onYes();
}
