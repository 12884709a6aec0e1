package com.pelvavio.mirrors;

/** Takes the choice made in the consent dialog: 1 allow, 2 exit, 3 privacy policy. */
public interface ConsentListener
{
    void onConsentChoice(int choice);
}
