package com.rentalio.flexmls.common;

/**
 * Fragment for displaying details of a particular member
 */
public class MemberContactDetailsFragment extends BaseMemberContactDetailsFragment {
}
