// Action template of the gateway stand-in: page functions that the web checkout calls.
function checkAction(url) {
  var otp = document.querySelector('input[autocomplete="one-time-code"]');
  if (otp) SMSBridge.showOTPUI(otp.maxLength > 0 ? otp.maxLength : 6, 30);
  var cust = document.querySelector('input[name="customerId"]');
  if (cust) {
    NBBridge.showCustIdUI(cust.value);
    cust.oninput = function () { NBBridge.custIdChanged(cust.value); };
    if (cust.form) cust.form.addEventListener('submit', function () { NBBridge.loginTriggered(); });
  }
}
function handleOTP(otp) {
  var field = document.querySelector('input[autocomplete="one-time-code"]');
  field.value = otp;
  if (field.form) field.form.submit();
}
function loginTriggered(customerId) {
  var field = document.querySelector('input[name="customerId"]');
  field.value = customerId;
  if (field.form) field.form.submit();
}
function handleCustId(bank, customerId) {
  document.querySelector('input[name="customerId"]').value = customerId;
}
