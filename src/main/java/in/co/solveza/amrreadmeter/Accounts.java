package in.co.solveza.amrreadmeter;

// The accounts menu of Principal_SubscriberSelection: the same account list as CompanySelection
public class Accounts extends CompanySelection {
}
