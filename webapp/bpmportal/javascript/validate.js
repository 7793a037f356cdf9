// Stand-in for the BPM portal's form check (bizsolo.javascript.lib.url/validate.js): before a BizSolo form is
// sent, checks the fields its widgets mark in their alt attribute. "blank", or a "type|..." that does not end in
// "|bok" (blank ok), must not be empty; "number|..." must be a number. The first field that fails is reported.
function validate() {
  var f = document.forms["form"];
  for (var i = 0; i < f.elements.length; i++) {
    var e = f.elements[i], alt = e.getAttribute("alt");
    if (!alt || e.type == "radio" || e.type == "checkbox" || e.type == "hidden") continue;
    var v = (e.value || "").replace(/^\s+|\s+$/g, ""), kind = alt.split("|")[0];
    var blankOk = alt != "blank" && !((kind == "number" || kind == "datetime") && !/\|bok$/.test(alt));
    if (v == "" && !blankOk) return refuse(e, "is required");
    if (v != "" && kind == "number" && isNaN(v.replace(/,/g, ""))) return refuse(e, "must be a number");
  }
  return true;
}

function refuse(field, why) {
  var label = document.querySelector("label[for='" + field.name + "']");
  alert((label ? label.textContent : field.name) + " " + why + ".");
  field.focus();
  return false;
}
