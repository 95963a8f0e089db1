/*
 * Stand-in backend for the AnyTable app: a small working replacement of the REST API, the image
 * upload script and the socket.io chat server the app talks to. State lives in memory; the
 * admin-owned lists (cuisines, tags, facilities, cancellation policies, currencies, help topics,
 * report reasons, terms/privacy texts, host countries, admin contact, fees) come from data.json.
 *
 *   node stubs/server/server.js          (after `npm install` in stubs/server)
 *
 * Settings (environment): ANYTABLE_HOST (127.0.0.1), ANYTABLE_PORT (8085: REST under /api/<name>,
 * POST /imageuploadapi.php, files under /uploads/ and /img/), ANYTABLE_SOCKET_PORT (8086: socket.io,
 * Engine.IO v3 clients allowed), ANYTABLE_DATA (data file, default data.json beside this file).
 * App settings: -Danytable.url=http://127.0.0.1:8085/api/ -Danytable.site_url=http://127.0.0.1:8085/
 * -Danytable.socket_url=http://127.0.0.1:8086
 *
 * Wire rules: form-encoded POSTs, JSON replies with status "true"/"false" ("error" only for an
 * unknown, deleted or blocked account: it logs the app out) and a message. Accounts get one token,
 * returned as result.access_token / result.Authorization and sent back raw in the Authorization header.
 * user_id "1" is a guest where the app substitutes it. Hotel ids equal their host's account id.
 * Besides the app's calls: /stripe/express (payout onboarding page that redirects to
 * /stripe/return?code=...), /verify/<token> (the e-mail verification link), /share/... (shared
 * links) and, for tests, GET /admin/state, POST /admin/message {user_id?, message},
 * POST /admin/block {user_id} (toggles an account's block).
 */
'use strict';
const fs = require('fs'), path = require('path'), http = require('http'), zlib = require('zlib'), crypto = require('crypto');
const express = require('express'), multer = require('multer'), { Server } = require('socket.io');

const HOST = process.env.ANYTABLE_HOST || '127.0.0.1';
const PORT = Number(process.env.ANYTABLE_PORT || 8085);
const SOCKET_PORT = Number(process.env.ANYTABLE_SOCKET_PORT || 8086);
const DATA = JSON.parse(fs.readFileSync(process.env.ANYTABLE_DATA || path.join(__dirname, 'data.json'), 'utf8'));
const BASE = `http://${HOST}:${PORT}`;
const MSG = DATA.messages;

/* ---------------------------------------------------------------- state and small helpers */

const S = { seq: 100, accounts: {}, hotels: {}, bookings: {}, reviews: {}, convs: {}, notes: [], intents: {}, codes: {},
  verify: {}, reports: [], userReports: [], invites: [], uploads: new Map() };
const newId = () => String(++S.seq);
const now = () => Math.floor(Date.now() / 1000);
const rand = (n = 8) => crypto.randomBytes(n).toString('hex');
const int = (v, d = 0) => (Number.isFinite(parseInt(v, 10)) ? parseInt(v, 10) : d);
const num = (v) => (v === undefined || v === null || String(v).trim() === '' ? NaN : Number(v));
const money = (n) => (Math.round(n * 100) / 100).toFixed(2);
const digits = (s) => String(s || '').replace(/\D/g, '');
const isEmail = (s) => /^[^\s@,]+@[^\s@,]+\.[^\s@,]+$/.test(s || '');
/* ids from "[3, 7]", '["3","7"]', "3,7" or an array */
const list = (v) => {
  if (Array.isArray(v)) return v.map(String);
  try { const a = JSON.parse(v); if (Array.isArray(a)) return a.map(String); } catch (e) { /* not JSON: "[3, 7]" with names, or "3,7" */ }
  return String(v || '').match(/[^\s[\]",]+/g) || [];
};
const page = (rows, p, limit = 10) => { const o = Math.max(0, int(p.offset)); return rows.slice(o, o + Math.max(1, int(p.limit, limit))); };
/* absolute URL of a data path ("/img/..."), an uploaded file name, or an URL */
const url = (x) => (!x ? '' : /^https?:/.test(x) ? x : x.startsWith('/') ? BASE + x : `${BASE}/uploads/${x}`);
const toMin = (t) => { const m = /^(\d{1,2}):(\d{1,2})$/.exec(String(t || '').trim()); return m && +m[1] < 24 && +m[2] < 60 ? +m[1] * 60 + +m[2] : null; };
const tzSecs = (tz) => { const m = /([+-])(\d{1,2}):?(\d{2})?/.exec(tz || ''); return m ? (m[1] === '-' ? -1 : 1) * (+m[2] * 3600 + +(m[3] || 0) * 60) : 0; };
const WEEK = ['sunday', 'monday', 'tuesday', 'wednesday', 'thursday', 'friday', 'saturday'];
const KINDS = [['1', 'rooftop'], ['2', 'indoor'], ['3', 'outdoor']];
const VOCAB = { pending: 'Requested', accepted: 'Accepted', declined: 'Declined', cancelled: 'cancelled', completed: 'Completed', expired: 'Expired', refunded: 'Refunded' };

class Reply { constructor(body) { this.body = body; } }
const ok = (extra = {}, message = '') => ({ status: 'true', message, ...extra });
const fail = (message) => { throw new Reply({ status: 'false', message }); };
const logout = (message) => { throw new Reply({ status: 'error', message }); };

/* ---------------------------------------------------------------- accounts */

const liveAccounts = () => Object.values(S.accounts).filter((a) => !a.deleted);
const byEmail = (e) => liveAccounts().find((a) => a.email && a.email === String(e || '').trim().toLowerCase());
const byPhone = (ph, except) => ph && liveAccounts().find((a) => a.phone === ph && a !== except);
const fullName = (a) => [a.full_name, a.last_name].filter(Boolean).join(' ');
const cur = (id) => DATA.currencies.find((c) => c.currency_id === String(id)) || DATA.currencies.find((c) => c.currency_id === DATA.default_currency);
const profileDone = (a) => a.type !== 'user' || !!(a.full_name && a.last_name && a.phone && a.location);

/* The caller's account; guests ("1" or nothing) give null where allowed. Unknown, deleted or
 * blocked accounts log the app out; a token that is not the account's is refused. */
function account(uid, ctx, guest = false) {
  uid = String(uid === undefined || uid === null ? '' : uid).trim();
  if (guest && (uid === '' || uid === '1')) return null;
  const a = S.accounts[uid];
  if (!a || a.deleted) logout('This account is no longer available. Please log in again.');
  if (a.blocked) logout('Your account has been blocked by the admin.');
  if (ctx && ctx.auth && ctx.auth !== a.token) fail('Your session has expired. Please log in again.');
  return a;
}

function newAccount(type, f) {
  const a = { id: newId(), type, email: String(f.email || '').trim().toLowerCase(), password: f.password || '', full_name: f.full_name || '',
    last_name: f.last_name || '', phone: digits(f.phone), location: '', latitude: '', longitude: '', country_code: '', gender: '',
    user_image: '', token: rand(16), isEmailVerify: 'false', currency_id: DATA.default_currency, devices: [], recent: [], likes: [],
    settings: { push_notification: '1', notification_messages: '1', notification_reservation: '1', email_reservation: '1' },
    social: '', payout: null, blocked: false, deleted: false, created: now() };
  S.accounts[a.id] = a;
  for (const m of DATA.admin_messages || []) note(a.id, 'adminmessage', { message: m.message });
  return a;
}

const session = (a) => ({ user_id: a.id, email: a.email, full_name: a.full_name, last_name: a.last_name, type: a.type,
  referal_url: `${BASE}/share/invite/${a.id}`, user_image: a.user_image, phone: a.phone, access_token: a.token, Authorization: a.token });

const profile = (a) => ({ user_id: a.id, full_name: a.full_name, last_name: a.last_name, email: a.email, phone: a.phone,
  user_image: a.user_image, gender: a.gender, isEmailVerify: a.isEmailVerify, location: a.location, latitude: String(a.latitude),
  longitude: String(a.longitude), country_code: a.country_code, referal_url: `${BASE}/share/invite/${a.id}` });

function setPhone(a, value) {
  const ph = digits(value);
  const other = byPhone(ph, a);
  if (other) fail(other.type === 'hotel' ? MSG.mobiledocalready : MSG.mobilepatalready);
  a.phone = ph;
}

/* ---------------------------------------------------------------- restaurants */

const alive = (h) => !!(h && S.accounts[h.id] && !S.accounts[h.id].deleted);
const liveHotels = () => Object.values(S.hotels).filter(alive).sort((x, y) => y.created - x.created || y.id - x.id);
const hotelImage = (h) => h.hotel_profile || h.hotel_images[0] || '';
const names = (rows, ids) => ids.map((i) => (rows.find((x) => x.id === i) || {}).name).filter(Boolean).join(', ');
const reviewsOf = (hid) => Object.values(S.reviews).filter((r) => r.hotel_id === hid).sort((x, y) => y.date - x.date || y.id - x.id);
const rating = (h) => { const r = reviewsOf(h.id); return r.length ? (r.reduce((s, x) => s + x.rating, 0) / r.length).toFixed(1) : '0'; };
const hotelCur = (h) => cur(S.accounts[h.id].currency_id);
const policy = (id) => DATA.policies.find((x) => x.id === String(id)) || null;
const minPrice = (cal) => { const p = cal ? KINDS.map(([k]) => cal.seats[k].price).filter((x) => x > 0) : []; return p.length ? String(Math.min(...p)) : ''; };
const price = (h) => { const v = h.calendar ? String(h.calendar.approximate_price || '') : ''; return v && !isNaN(num(v)) ? hotelCur(h).currency_symbol + v : v; };

function hotel(id) {
  const h = S.hotels[String(id || '')];
  if (!alive(h)) fail('This restaurant is no longer available');
  return h;
}
function myHotel(a) {
  if (a.type !== 'hotel' || !S.hotels[a.id]) fail('Only restaurant accounts can do this');
  return S.hotels[a.id];
}

const card = (h, a) => ({ hotel_id: h.id, hotel_name: h.hotel_name, rating: rating(h), users_review_count: String(reviewsOf(h.id).length),
  hotel_location: h.location, hotel_images: h.hotel_images[0] || h.hotel_profile || '', cuisines: names(DATA.cuisines, h.cuisines),
  approximate_price: price(h), isliked: a && a.likes.includes(h.id) ? 'true' : 'false' });

const reviewRow = (r, asUser) => {
  const h = S.hotels[r.hotel_id], d = S.accounts[r.user_id];
  return { review_id: r.id, booking_id: r.booking_id, reviewer_id: asUser ? h.id : d.id, reviewer_name: asUser ? h.hotel_name : fullName(d),
    reviewer_image: asUser ? hotelImage(h) : d.user_image, user_review: r.review, review_date: String(r.date), review_rating: r.rating.toFixed(1) };
};

function distanceKm(lat1, lon1, lat2, lon2) {
  const rad = Math.PI / 180, dLat = (lat2 - lat1) * rad, dLon = (lon2 - lon1) * rad;
  const x = Math.sin(dLat / 2) ** 2 + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin(dLon / 2) ** 2;
  return 12742 * Math.asin(Math.sqrt(x));
}

/* ---------------------------------------------------------------- calendar, slots, seats */

/* a day is kept as its 00:00 GMT (the app sends it so) and goes out as its 12:00 GMT, which is that
 * same day in GMT and in every zone from GMT-12 to GMT+11, where the app shows it */
const noon = (day) => day + 43200;
const isClosed = (h, date) => {
  const cal = h.calendar;
  return !cal || cal.holiday.includes(WEEK[new Date(date * 1000).getUTCDay()]) || h.dayoff.includes(date);
};
const slotAt = (cal, time) => cal && cal.slots.find((s) => toMin(s.slot_fromtime) === toMin(time) && toMin(time) !== null);
/* seat kinds a slot offers: the kinds the host gave it, indoor when it names none */
const seatKinds = (cal, slot) => { const t = list(slot.type); return KINDS.filter(([k]) => (t.length ? t : ['2']).includes(k) && cal.seats[k].count > 0); };
const hotelKinds = (cal) => (cal ? KINDS.filter(([k]) => cal.slots.some((s) => seatKinds(cal, s).some(([x]) => x === k))) : []);
const active = (b) => b.status === 'pending' || b.status === 'accepted';
const bookingAt = (b) => b.date + toMin(b.time) * 60 - tzSecs(b.timezone);
function refresh(b) {
  if (active(b) && bookingAt(b) < now()) b.status = b.status === 'pending' ? 'expired' : 'completed';
  return b;
}
const hotelBookings = (hid) => Object.values(S.bookings).filter((b) => b.hotel_id === hid).map(refresh);
function seatsLeft(h, date, time, kind) {
  const taken = hotelBookings(h.id).filter((b) => active(b) && b.date === date && toMin(b.time) === toMin(time) && b.slot_booking_type === '1' && b.seat_id === kind)
    .reduce((s, b) => s + b.seat_count, 0);
  return Math.max(0, h.calendar.seats[kind].count - taken);
}
const convert = (amount, from, to) => (amount / from.rate) * to.rate;
function priceFor(h, a, seatId, count, fallback) {
  const hc = hotelCur(h), uc = cur(a.currency_id), seat = h.calendar && h.calendar.seats[seatId];
  const org = seat && seat.price > 0 ? seat.price : num(fallback) || 0;
  const each = convert(org, hc, uc), amount = each * count;
  const site = (amount * DATA.fees.site_fee_percent) / 100, tax = (amount * DATA.fees.tax_percent) / 100;
  return { org, each, amount, site, tax, total: amount + site + tax, uc };
}

/* ---------------------------------------------------------------- conversations and notifications */

function convFor(diner, hid) {
  let c = Object.values(S.convs).find((x) => x.user_id === diner.id && x.hotel_id === hid);
  if (!c) { c = { id: newId(), user_id: diner.id, hotel_id: hid, booking_id: '', messages: [], block_id: '0', seen: {} }; S.convs[c.id] = c; }
  return c;
}
function post(c, from, message, chatType = 'text', duration = '') {
  const m = { chat_id: newId(), user_id: from, message, chat_type: chatType || 'text', audio_duration: duration || '', date: now() };
  c.messages.push(m);
  c.seen[from] = c.messages.length;
  return m;
}
const member = (c, a) => { if (!c || (c.user_id !== a.id && c.hotel_id !== a.id)) fail('Conversation not found'); return c; };
/* name and image of one side of a conversation: the restaurant for its host, the diner otherwise;
 * the chat screen loads every avatar by URL, so a side without a picture gets a plain grey one */
const AVATAR = url('/img/bdc3c7.png');
const party = (c, uid) => {
  if (uid === c.hotel_id) { const h = S.hotels[c.hotel_id]; return { id: h.id, name: h.hotel_name, image: hotelImage(h) || AVATAR, deleted: !alive(h) }; }
  const d = S.accounts[c.user_id];
  return { id: d.id, name: fullName(d), image: d.user_image || AVATAR, deleted: d.deleted };
};
const msgRow = (m, c) => { const p = party(c, m.user_id); return { chat_id: m.chat_id, user_id: m.user_id, user_image: p.image, user_name: p.name,
  message: m.message, chat_type: m.chat_type, audio_duration: m.audio_duration, date: String(m.date), time: String(now()) }; };
const unread = (c, uid) => c.messages.slice(c.seen[uid] || 0).some((m) => m.user_id !== uid);

function note(to, type, f = {}) { S.notes.push({ id: newId(), to, type, date: now(), read: false, from: '', booking_id: '', hotel_id: '', message: '', ...f }); }
function noteRow(n) {
  const from = S.accounts[n.from], h = S.hotels[n.hotel_id];
  const asHotel = from && from.type === 'hotel' && S.hotels[from.id];
  return { type: n.type, notification_id: n.id, user_id: from ? from.id : '', user_name: !from ? 'Admin' : asHotel ? S.hotels[from.id].hotel_name : fullName(from),
    user_image: !from ? url(DATA.admin.image) : asHotel ? hotelImage(S.hotels[from.id]) : from.user_image, date: String(n.date), time: String(now()),
    booking_id: n.booking_id, notifymessage: n.message, message_id: n.id, message: n.message, list_id: h ? h.id : '',
    list_name: h ? h.hotel_name : '', list_image: h ? hotelImage(h) : '', block: '0' };
}

/* one booking as getbookings/bookingdetail show it to the diner or to the restaurant */
function bookingRow(b, me) {
  refresh(b);
  const h = S.hotels[b.hotel_id], d = S.accounts[b.user_id], host = me.type === 'hotel', c = S.convs[b.conv_id];
  const r = Object.values(S.reviews).find((x) => x.booking_id === b.id), last = c && c.messages[c.messages.length - 1];
  const pol = b.booking_type === 'instant' ? policy(b.policy_id) : null;
  return { booking_id: b.id, hotel_id: h.id, user_id: host ? d.id : h.id, user_name: host ? fullName(d) : h.hotel_name,
    user_image: host ? d.user_image : hotelImage(h), location: host ? d.location : h.location, booking_date: String(noon(b.date)), time: b.time,
    status: b.status, cancel_status: active(b) ? 'true' : 'false', booking_type: b.booking_type, slot_booking_type: b.slot_booking_type,
    slot_type: b.slot_booking_type, stripe_publishkey: DATA.stripe_publishkey, paytoken: b.paytoken, last_message: last ? last.message : '',
    chat_id: c ? c.id : '', currency: b.currency, policy_name: pol ? pol.policy_name : '', content: pol ? pol.content : '',
    review_id: host || b.status !== 'completed' ? '0' : r ? r.id : '', review: r ? r.review : '', rating: r ? r.rating.toFixed(1) : '',
    speciality: '', visitability: '', isvideo: '', seat_id: b.seat_id, seat_name: b.seat_name, seat_count: b.seat_count ? String(b.seat_count) : '',
    seat_price: b.seat_price, special_request: b.special_request, grand_total: b.grand_total, timezone: b.timezone, ordered_date: String(b.created) };
}
const myBooking = (a, id) => {
  const b = S.bookings[String(id || '')];
  if (!b || (a.type === 'hotel' ? b.hotel_id !== a.id : b.user_id !== a.id)) fail('Booking not found');
  return refresh(b);
};

/* ---------------------------------------------------------------- the REST calls */

const API = {
  /* accounts and sessions */
  login(p) {
    const a = byEmail(p.email);
    if (!a || !a.password || a.password !== String(p.password || '').trim()) fail('Incorrect email or password');
    if (a.blocked) logout('Your account has been blocked by the admin.');
    return ok({ result: session(a) }, 'Logged in successfully');
  },
  signup(p) {
    if (!String(p.full_name || '').trim() || !isEmail(String(p.email || '').trim()) || !p.password) fail('Please fill in all the details');
    if (byEmail(p.email)) fail('This email is already registered');
    const a = newAccount('user', { email: p.email, password: String(p.password).trim(), full_name: String(p.full_name).trim() });
    return ok({ result: session(a) }, 'Signed up successfully');
  },
  sociallogin(p) {
    const key = p.id ? `${p.type}:${p.id}` : '';
    let a = (key && liveAccounts().find((x) => x.social === key)) || (isEmail(p.email) && byEmail(p.email));
    if (a && a.type !== 'user') fail('This email belongs to a restaurant account');
    if (!a) {
      if (!p.id && !isEmail(p.email)) fail('Sign-in failed');
      a = newAccount('user', { email: p.email, full_name: p.first_name, last_name: p.last_name });
      a.user_image = p.image_url || '';
    }
    if (a.blocked) logout('Your account has been blocked by the admin.');
    a.social = a.social || key;
    return ok({ result: session(a) }, 'Logged in successfully');
  },
  mobilelogin(p) {
    const ph = digits(p.mobilenumber);
    if (!ph) fail('Enter your phone number');
    let a = liveAccounts().find((x) => x.phone === ph);
    if (a && a.type !== 'user') fail(MSG.mobiledocalready);
    if (!a) a = newAccount('user', { phone: ph });
    if (a.blocked) logout('Your account has been blocked by the admin.');
    return ok({ result: session(a) }, 'Logged in successfully');
  },
  adddeviceid(p) {
    const a = account(p.user_id);
    for (const x of liveAccounts()) x.devices = x.devices.filter((d) => d.device_id !== p.device_id);
    a.devices.push({ device_id: p.device_id || '', device_token: p.device_token || '', device_type: p.device_type || '', device_mode: p.device_mode || '' });
    return ok({}, 'Device added');
  },
  pushsignout(p) {
    /* type "language": the device stays registered and gets its pushes in the new language */
    if (p.type === 'language') {
      for (const x of Object.values(S.accounts)) x.devices.filter((d) => d.device_id === p.device_id).forEach((d) => { d.language = p.language || 'en'; });
      return ok({}, 'Language changed');
    }
    for (const x of Object.values(S.accounts)) x.devices = x.devices.filter((d) => d.device_id !== p.device_id);
    return ok({}, 'Signed out');
  },
  forgotpassword(p) {
    const a = byEmail(p.email);
    if (!a || a.type !== (p.type === 'hotel' ? 'hotel' : 'user')) fail('No account is registered with this email');
    return ok({}, 'A link to reset your password has been sent to your email');
  },
  validateemail(p) {
    if (p.type === 'email') {
      if (!isEmail(String(p.inputvalue || '').trim())) fail('Please enter a valid email address');
      if (byEmail(p.inputvalue)) fail('This email is already registered');
    } else {
      if (!digits(p.inputvalue)) fail('Please enter a valid phone number');
      if (byPhone(digits(p.inputvalue))) fail('This phone number is already registered');
    }
    return ok({}, 'Available');
  },
  profile(p, ctx) { return ok({ result: profile(account(p.user_id, ctx)) }); },
  editprofile(p, ctx) {
    const a = account(p.user_id, ctx);
    if (!String(p.full_name || '').trim()) fail('Please enter your name');
    if (p.phone_number !== undefined && digits(p.phone_number)) setPhone(a, p.phone_number);
    a.full_name = String(p.full_name).trim();
    if (p.last_name !== undefined) a.last_name = String(p.last_name).trim();
    if (p.location !== undefined) a.location = String(p.location).trim();
    for (const k of ['latitude', 'longitude', 'country_code', 'gender']) if (p[k]) a[k] = p[k];
    return ok({ result: profile(a) }, 'Profile updated successfully');
  },
  changeprofileimage(p, ctx) {
    const a = account(p.user_id, ctx);
    if (!p.user_image) fail('Choose an image');
    a.user_image = url(p.user_image);
    if (a.type === 'hotel' && S.hotels[a.id]) S.hotels[a.id].hotel_profile = a.user_image;
    return ok({ result: { user_image: a.user_image } }, 'Profile image updated');
  },
  emailverification(p, ctx) {
    const a = account(p.user_id, ctx);
    if (a.isEmailVerify === 'true') return ok({}, 'Your email is already verified');
    const token = rand();
    S.verify[token] = a.id;
    return ok({ verify_url: `${BASE}/verify/${token}` }, 'A verification link has been sent to your email');
  },
  changepassword(p, ctx) {
    const a = account(p.user_id, ctx);
    const next = String(p.new_password || '').trim();
    if (!a.password || a.password !== String(p.old_password || '').trim()) fail('Your current password is incorrect');
    if (next.length < 6) fail('The new password must have at least 6 characters');
    a.password = next;
    return ok({}, 'Your password has been changed');
  },
  deleteaccount(p, ctx) {
    const a = account(p.user_id, ctx);
    a.deleted = true;
    a.devices = [];
    return ok({}, 'Your account has been deleted');
  },

  /* admin lists and settings */
  admindata(p, ctx) {
    const a = account(p.user_id, ctx, true);
    const r = { address: DATA.admin.address, phone: DATA.admin.phone, email: DATA.admin.email, terms_conditions: DATA.terms_conditions,
      privacy_policy: DATA.privacy_policy, hotel_status: 'true', currency_code: cur(a ? a.currency_id : DATA.default_currency).currency_code,
      isProfileUpdate: 'false', isEmailVerify: 'false', isCalendar: 'false', ispayout: 'false', express_url: '', consult_fees: '',
      message_count: '0', review_count: '0', booking_count: '0', notification_count: '0' };
    if (a) {
      Object.assign(r, { isProfileUpdate: profileDone(a) ? 'true' : 'false', isEmailVerify: a.isEmailVerify,
        notification_count: String(S.notes.filter((n) => n.to === a.id && !n.read).length) });
      const h = a.type === 'hotel' && S.hotels[a.id];
      if (h) {
        Object.assign(r, { isCalendar: h.calendar ? 'true' : 'false', ispayout: a.payout ? 'true' : 'false', express_url: `${BASE}/stripe/express?user_id=${a.id}`,
          consult_fees: minPrice(h.calendar), review_count: String(reviewsOf(h.id).length),
          message_count: String(Object.values(S.convs).filter((c) => c.hotel_id === a.id && unread(c, a.id)).length),
          booking_count: String(hotelBookings(h.id).filter((b) => b.status === 'pending').length) });
      }
    }
    return ok({ result: r });
  },
  adminlistingproperties() {
    return ok({ tags: DATA.tags, cuisine: DATA.cuisines.map((c) => ({ ...c, image: url(c.image) })),
      facilities: DATA.facilities.map((f) => ({ ...f, image: url(f.image) })), result: DATA.policies });
  },
  getfacility() { return ok({ tags: DATA.tags }); },
  getcurrencylist(p, ctx) {
    const a = account(p.user_id, ctx);
    return ok({ default_currency: Number(cur(a.currency_id).currency_id), currencylist: DATA.currencies.map(({ rate, ...c }) => c) });
  },
  changecurrency(p, ctx) {
    const a = account(p.user_id, ctx), c = DATA.currencies.find((x) => x.currency_id === String(p.currency_id));
    if (!c) fail('Unknown currency');
    a.currency_id = c.currency_id;
    return ok({ result: { currency_code: c.currency_code, currency_symbol: c.currency_symbol } }, `Currency changed to ${c.currency_code}`);
  },
  getsettings(p, ctx) { return ok({ result: account(p.user_id, ctx).settings }); },
  setsettings(p, ctx) {
    const a = account(p.user_id, ctx);
    for (const k of Object.keys(a.settings)) if (p[k] === '1' || p[k] === '0') a.settings[k] = p[k];
    return ok({ result: a.settings }, 'Settings saved');
  },
  help() { return ok({ result: DATA.help }); },
  getreportlist() { return ok({ result: DATA.report_reasons }); },
  sendinvitefriends(p, ctx) {
    const a = account(p.user_id, ctx), emails = String(p.email_id || '').split(',').map((e) => e.trim()).filter(Boolean);
    if (!emails.length || !emails.every(isEmail)) fail('Please enter valid email addresses');
    for (const e of emails) S.invites.push({ from: a.id, email: e.toLowerCase(), date: now() });
    return ok({}, emails.length === 1 ? 'Your invitation has been sent' : `Your invitations have been sent to ${emails.length} friends`);
  },

  /* diner browsing */
  userhomedata(p) {
    const a = account(p.user_id, null, true), hotels = liveHotels();
    const rows = DATA.cuisines.map((c) => ({ cuisine_id: c.id, cuisine_name: c.name, hotel: hotels.filter((h) => h.cuisines.includes(c.id)).map((h) => card(h, a)) }))
      .filter((r) => r.hotel.length);
    const score = (h) => hotelBookings(h.id).filter((b) => b.status !== 'cancelled').length + liveAccounts().filter((x) => x.likes.includes(h.id)).length;
    return ok({ result: [{
      cuisines: page(rows, p),
      header_cuisines: DATA.cuisines.map((c) => ({ id: c.id, name: c.name, image: url(c.image) })),
      recent_hotel: a ? a.recent.map((id) => S.hotels[id]).filter(alive).map((h) => card(h, a)) : [],
      popular_hotel: hotels.filter((h) => score(h) > 0).sort((x, y) => score(y) - score(x)).slice(0, 10).map((h) => card(h, a)) }] });
  },
  searchhotels(p) {
    const a = account(p.user_id, null, true), lat = num(p.lat), lon = num(p.lon), here = !isNaN(lat) && !isNaN(lon);
    const want = (key) => list(p[key]);
    const [cuisines, tags, facilities, seats] = ['cuisines_id', 'tags_id', 'facilities_id', 'seat_option'].map(want);
    const day = int(p.availability, 0), km = (h) => distanceKm(lat, lon, h.lat, h.lon);
    let rows = liveHotels().filter((h) => (!cuisines.length || cuisines.some((c) => h.cuisines.includes(c)))
      && (!tags.length || tags.some((t) => h.tags.includes(t)))
      && (!facilities.length || facilities.every((f) => h.facilities.includes(f)))
      && (!seats.length || hotelKinds(h.calendar).some(([k]) => seats.includes(k)))
      && (!['1', '2'].includes(p.hotel_type) || [p.hotel_type, '0'].includes(h.hotel_type))
      && (!['1', '2'].includes(p.book_option) || (h.calendar && [p.book_option, '0'].includes(h.calendar.book_option)))
      && (!day || (!isClosed(h, day) && h.calendar.slots.length > 0))
      && (p.isNearby !== 'true' || !here || (h.lat !== null && km(h) <= DATA.nearby_km)));
    if (here) rows.sort((x, y) => (x.lat === null) - (y.lat === null) || (x.lat === null ? 0 : km(x) - km(y)));
    return ok({ result: page(rows, p).map((h) => card(h, a)) });
  },
  hoteldetail(p) {
    const a = account(p.user_id, null, true), h = S.hotels[String(p.hotel_id || '')];
    if (!h) fail('Restaurant not found');
    if (a && alive(h)) a.recent = [h.id, ...a.recent.filter((x) => x !== h.id)].slice(0, 10);
    const cal = h.calendar, host = S.accounts[h.id], rep = a && S.reports.find((r) => r.user_id === a.id && r.hotel_id === h.id);
    const dishes = h.menus.flatMap((m) => m.dishes.map((d) => ({ dish_id: d.dish_id, dish_name: d.dish_name, menu_name: m.menu_name, dish_image: d.dish_image, dish_price: d.dish_price })));
    return ok({ result: {
      hotel_id: h.id, hotel_name: h.hotel_name, hotel_images: h.hotel_images, hotel_profile: h.hotel_profile, cuisine_name: names(DATA.cuisines, h.cuisines),
      facility_features: DATA.facilities.filter((f) => h.facilities.includes(f.id)).map((f) => ({ id: f.id, name: f.name, image: url(f.image) })),
      menu: dishes, reviews: reviewsOf(h.id).map((r) => reviewRow(r, false)), average_rating: rating(h), total_review: String(reviewsOf(h.id).length),
      location: h.location, latitude: h.lat === null ? '' : String(h.lat), longitude: h.lon === null ? '' : String(h.lon),
      hotel_from_time: cal ? cal.hotel_from_time : '', hotel_to_time: cal ? cal.hotel_to_time : '', approximate_price: price(h),
      hotel_parking: h.hotel_parking_info ? 'Available' : 'Not available', seat_option: hotelKinds(cal).map(([, n]) => n[0].toUpperCase() + n.slice(1)).join(', '),
      website_url: h.website_url, tags: names(DATA.tags, h.tags), hotel_description: h.hotel_description, hotel_parking_info: h.hotel_parking_info,
      hotel_private_info: h.hotel_private_info, isliked: a && a.likes.includes(h.id) ? 'true' : 'false', hotel_type: h.hotel_type, report_id: rep ? rep.report_id : '',
      booking_type: cal ? cal.booking_type : 'request', slot_booking_type: '', book_option: cal ? cal.book_option : '1', phone_number: host.phone ? `+${host.phone}` : '',
      share_url: `${BASE}/share/hotel/${h.id}`, delete_status: alive(h) ? 'false' : 'true', hotel_status: host.blocked ? 'false' : 'true' } });
  },
  gethotelfacility(p) {
    account(p.user_id, null, true);
    const h = hotel(p.hotel_id);
    return ok({ result: DATA.facilities.filter((f) => h.facilities.includes(f.id)).map((f) => ({ id: f.id, name: f.name, image: url(f.image) })) });
  },
  like(p) {
    const a = account(p.user_id), h = hotel(p.hotel_id);
    if (a.likes.includes(h.id)) { a.likes = a.likes.filter((x) => x !== h.id); return ok({ isliked: 'false' }, 'Unliked successfully'); }
    a.likes.unshift(h.id);
    return ok({ isliked: 'true' }, 'Liked successfully');
  },
  getlikes(p) {
    const a = account(p.user_id);
    return ok({ result: page(a.likes.map((id) => S.hotels[id]).filter(alive), p, 15).map((h) => card(h, a)) });
  },
  reporthotel(p, ctx) {
    const a = account(p.user_id, ctx), h = hotel(p.hotel_id), i = S.reports.findIndex((r) => r.user_id === a.id && r.hotel_id === h.id);
    if (i >= 0) { S.reports.splice(i, 1); return ok({}, 'Report withdrawn'); }
    if (!DATA.report_reasons.some((r) => r.report_id === String(p.report_id))) fail('Choose a reason');
    S.reports.push({ user_id: a.id, hotel_id: h.id, report_id: String(p.report_id), date: now() });
    return ok({}, 'Thanks, the restaurant has been reported');
  },
  reportuser(p, ctx) {
    const a = account(p.user_id, ctx), other = S.accounts[String(p.reportuser_id || '')];
    if (!other || other.deleted) fail('This account is no longer available');
    if (!DATA.report_reasons.some((r) => r.report_id === String(p.report_id))) fail('Choose a reason');
    S.userReports.push({ user_id: a.id, reportuser_id: other.id, report_id: String(p.report_id), date: now() });
    return ok({}, 'Thanks, the user has been reported');
  },

  /* menus and dishes */
  getmenulist(p) {
    const h = p.hotel_id ? (account(p.user_id, null, true), hotel(p.hotel_id)) : myHotel(account(p.user_id));
    return ok({ menu: h.menus.map((m) => ({ menu_id: m.menu_id, menu_name: m.menu_name, menu_list: m.dishes.map((d) => dishRow(h, m, d)) })) });
  },
  getdishlist(p) {
    const h = myHotel(account(p.user_id)), m = menuOf(h, p.menu_id);
    return ok({ menu: { menu_id: m.menu_id, menu_name: m.menu_name, menu_list: m.dishes.map((d) => dishRow(h, m, d)) } });
  },
  addmenu(p) {
    const h = myHotel(account(p.user_id)), name = String(p.menu_name || '').trim();
    if (!name) fail('Please enter a menu name');
    const m = { menu_id: newId(), menu_name: name, dishes: [] };
    h.menus.push(m);
    return ok({ result: { menu_id: m.menu_id, menu_name: m.menu_name } }, 'Menu added');
  },
  editmenu(p) {
    const m = menuOf(myHotel(account(p.user_id)), p.menu_id), name = String(p.menu_category || p.menu_name || '').trim();
    if (!name) fail('Please enter a menu name');
    m.menu_name = name;
    return ok({}, 'Menu updated');
  },
  deletemenu(p) {
    const h = myHotel(account(p.user_id)), m = menuOf(h, p.menu_id);
    h.menus = h.menus.filter((x) => x !== m);
    return ok({}, 'Menu deleted');
  },
  adddish(p) {
    const h = myHotel(account(p.user_id)), m = menuOf(h, p.menu_id), d = { dish_id: newId() };
    setDish(d, p);
    m.dishes.push(d);
    return ok({ result: dishRow(h, m, d) }, 'Dish added');
  },
  editdish(p) {
    const h = myHotel(account(p.user_id)), { m, d } = dishOf(h, p.dish_id);
    setDish(d, p);
    const to = p.menu_id && p.menu_id !== m.menu_id ? menuOf(h, p.menu_id) : m;
    if (to !== m) { m.dishes = m.dishes.filter((x) => x !== d); to.dishes.push(d); }
    return ok({ result: dishRow(h, to, d) }, 'Dish updated');
  },
  deletedish(p) {
    const { m, d } = dishOf(myHotel(account(p.user_id)), p.dish_id);
    m.dishes = m.dishes.filter((x) => x !== d);
    return ok({}, 'Dish deleted');
  },

  /* reviews */
  reviewlist(p) {
    if (p.type === 'hotel') { const h = S.hotels[String(p.user_id || '')]; return ok({ review: h ? reviewsOf(h.id).map((r) => reviewRow(r, false)) : [] }); }
    const a = account(p.user_id);
    return ok({ review: Object.values(S.reviews).filter((r) => r.user_id === a.id).sort((x, y) => y.date - x.date || y.id - x.id).map((r) => reviewRow(r, true)) });
  },
  writereview(p, ctx) {
    const a = account(p.user_id, ctx), rate = num(p.rating), text = String(p.review || '').trim();
    if (!(rate > 0 && rate <= 5)) fail('Please give a rating');
    if (!text || text.length > 250) fail('Please write a review of up to 250 characters');
    let r = p.review_id ? S.reviews[p.review_id] : null;
    if (p.review_id && (!r || r.user_id !== a.id)) fail('Review not found');
    if (!r) {
      const b = myBooking(a, p.reservation_id);
      if (b.hotel_id !== String(p.hotel_id) || !['accepted', 'completed'].includes(b.status)) fail('You can review only a confirmed booking');
      r = Object.values(S.reviews).find((x) => x.booking_id === b.id);
      if (!r) {
        r = { id: newId(), user_id: a.id, hotel_id: b.hotel_id, booking_id: b.id };
        S.reviews[r.id] = r;
        note(b.hotel_id, 'review', { from: a.id, hotel_id: b.hotel_id, booking_id: b.id });
      }
    }
    Object.assign(r, { rating: rate, review: text, date: now() });
    return ok({ result: { review_id: r.id } }, 'Review saved');
  },

  /* host sign-up, profile, payout */
  hotelsignup(p) {
    for (const k of ['full_name', 'email', 'password', 'phone_number', 'hotel_name']) if (!String(p[k] || '').trim()) fail('Please fill in all the details');
    if (!isEmail(String(p.email).trim())) fail('Please enter a valid email address');
    if (byEmail(p.email)) fail('This email is already registered');
    if (byPhone(digits(p.phone_number))) fail('This phone number is already registered');
    const a = newAccount('hotel', { email: p.email, password: String(p.password).trim(), full_name: String(p.full_name).trim(), phone: p.phone_number });
    a.country_code = p.country || '';
    a.user_image = url(p.profile_image);
    const lat = num(p.lat), lon = num(p.lon);
    S.hotels[a.id] = { id: a.id, hotel_name: String(p.hotel_name).trim(), hotel_profile: a.user_image, hotel_images: list(p.hotel_images).map(url),
      certificates: list(p.certification_upload).map(url), cuisines: list(p.cuisines_id), tags: list(p.tags_id), facilities: list(p.facilities_id),
      hotel_description: p.hotel_description || '', hotel_private_info: p.hotel_private_info || '', hotel_parking_info: p.hotel_parking_info || '',
      location: p.location || '', lat: isNaN(lat) ? null : lat, lon: isNaN(lon) ? null : lon, city: p.city || '', state: p.state || '',
      country: p.country || '', website_url: p.website_url || '', hotel_type: ['0', '1', '2'].includes(p.hotel_type) ? p.hotel_type : '0',
      menus: [], calendar: null, dayoff: [], created: now() };
    return ok({ result: { user_id: a.id } }, 'Your restaurant has been registered. Please log in.');
  },
  hotelprofile(p, ctx) { const a = account(p.user_id, ctx); return ok({ result: hotelProfile(a, myHotel(a)) }); },
  edithotelprofile(p, ctx) {
    const a = account(p.user_id, ctx), h = myHotel(a);
    if (!String(p.full_name || '').trim() || !String(p.hotel_name || '').trim()) fail('Please fill in all the details');
    if (p.phone_number !== undefined && digits(p.phone_number)) setPhone(a, p.phone_number);
    a.full_name = String(p.full_name).trim();
    h.hotel_name = String(p.hotel_name).trim();
    if (p.website_url !== undefined) h.website_url = p.website_url;
    if (p.hotel_description !== undefined) h.hotel_description = p.hotel_description;
    return ok({ result: hotelProfile(a, h) }, 'Profile updated successfully');
  },
  gethostcountry(p, ctx) {
    const a = account(p.user_id, ctx);
    return ok({ result: { email: a.email, country: DATA.host_countries, ...(a.payout && a.payout.account) } });
  },
  createhotelaccount(p, ctx) {
    const a = account(p.user_id, ctx);
    myHotel(a);
    if (p.code !== undefined && !p.account_number) {
      if (!p.code || S.codes[p.code] !== a.id) fail('The payout account could not be connected. Please try again.');
      delete S.codes[p.code];
      a.payout = { type: 'express', code: p.code, date: now() };
    } else {
      const need = ['full_name', 'last_name', 'account_number', 'address_line1', 'city', 'zipcode', 'country_code', 'currency_code', 'date_of_birth'];
      if (need.some((k) => !String(p[k] || '').trim())) fail('Please fill in all the details');
      const { user_id, language, ...form } = p;
      a.payout = { type: 'custom', date: now(), account: { ...form, account_status: 'verified', payout_status: 'enabled', payout_schedule: 'Daily',
        documentstatus: 'verified', charges_enabled: 'true', stripe_pending: '', stripe_doc_reason: '' } };
    }
    return ok({}, 'Your payout account is connected');
  },

  /* host calendar */
  getcalendarsetting(p) {
    const a = account(p.user_id), h = myHotel(a), cal = h.calendar;
    if (!cal && !h.dayoff.length) return ok({}, 'The booking calendar is not set up yet');
    const booked = [...new Set(hotelBookings(h.id).filter(active).map((b) => b.date))].sort((x, y) => x - y);
    const pol = cal && policy(cal.policy_id);
    return ok({ result: { ...(cal ? cal.raw : {}), ...(cal && { booking_type: cal.booking_type, book_option: cal.book_option, booking_time: cal.booking_time,
      approximate_price: cal.approximate_price, hotel_from_time: cal.hotel_from_time, hotel_to_time: cal.hotel_to_time, slots: cal.slots,
      holiday: cal.holiday, policy_id: cal.policy_id, policy_name: pol ? pol.policy_name : '', consult_time: cal.booking_time,
      consult_fees: minPrice(cal) }),
      dayoff: h.dayoff.map(noon), offdate: h.dayoff.map(noon), booked_dates: booked.map(noon), currency_code: hotelCur(h).currency_code } });
  },
  setcalendarsetting(p) {
    const a = account(p.user_id), h = myHotel(a);
    if (!['instant', 'request'].includes(p.booking_type)) fail('Choose a booking type');
    if (toMin(p.hotel_from_time) === null || toMin(p.hotel_to_time) === null) fail('Choose the opening and closing time');
    let slots;
    try { slots = JSON.parse(p.slots || '[]'); } catch (e) { slots = null; }
    if (!Array.isArray(slots)) fail('Add at least one time slot');
    slots = slots.map((s) => ({ slot_fromtime: String(s.slot_fromtime || '').trim(), slot_totime: String(s.slot_totime || '').trim(), type: s.type === undefined ? '' : String(s.type) }))
      .filter((s) => toMin(s.slot_fromtime) !== null && toMin(s.slot_totime) !== null && toMin(s.slot_fromtime) < toMin(s.slot_totime));
    if (!slots.length) fail('Add at least one time slot');
    const holiday = list(p.holiday).map((d) => d.toLowerCase()).filter((d) => WEEK.includes(d));
    if (new Set(holiday).size === 7) fail('The restaurant must open on at least one day');
    if (p.booking_type === 'instant' && !policy(p.policy_id)) fail('Choose a cancellation policy');
    /* the app sets no seat counts or prices: each kind has data.json's seats per slot, and a seat
     * costs half the approximate price (given for two) */
    const approx = num(p.approximate_price), each = approx > 0 ? approx / 2 : DATA.seating.seat_price;
    const seats = Object.fromEntries(KINDS.map(([k]) => [k, { count: DATA.seating.seats_per_slot[k] || 0, price: Math.round(each * 100) / 100 }]));
    const { user_id, language, ...raw } = p;
    h.calendar = { raw, booking_type: p.booking_type, book_option: '0', booking_time: p.booking_time || '', approximate_price: p.approximate_price || '',
      hotel_from_time: p.hotel_from_time.trim(), hotel_to_time: p.hotel_to_time.trim(), slots, holiday: [...new Set(holiday)],
      policy_id: p.booking_type === 'instant' ? String(p.policy_id) : '', timezone: p.timezone || '', seats };
    return ok({}, 'Calendar settings saved');
  },
  setdayoff(p) {
    const h = myHotel(account(p.user_id));
    let days;
    try { days = JSON.parse(p.dayoff || '[]'); } catch (e) { days = null; }
    if (!Array.isArray(days) || days.some((d) => isNaN(num(d)))) fail('Choose the days off');
    h.dayoff = [...new Set(days.map(Number))].sort((x, y) => x - y);
    return ok({ result: { dayoff: h.dayoff.map(noon) } }, 'Days off saved');
  },

  /* slots, seats, prices, payment, bookings */
  getslot(p) {
    const a = account(p.user_id), h = hotel(p.hotel_id), cal = h.calendar, date = int(p.date, NaN);
    if (isNaN(date)) fail('Choose a date');
    const uc = cur(a.currency_id), hc = hotelCur(h), pol = cal && cal.booking_type === 'instant' ? policy(cal.policy_id) : null;
    const open = cal && !isClosed(h, date) ? cal.slots : [];
    const full = open.filter((s) => { const k = seatKinds(cal, s); return k.length && k.every(([kind]) => seatsLeft(h, date, s.slot_fromtime, kind) === 0); });
    return { status: 'true', message: '', hotel_status: S.accounts[h.id].blocked ? 'false' : 'true', result: {
      currency: uc.currency_symbol, currencycode: hc.currency_code, convertedcurrencycode: uc.currency_code, usercurrencyrate: String(uc.rate),
      hotelcurrencyrate: String(hc.rate), grand_total: '0', hotel_fees: '0', sitefees: String(DATA.fees.site_fee_percent), tax: String(DATA.fees.tax_percent),
      stripe_publishkey: DATA.stripe_publishkey, policy_name: pol ? pol.policy_name : '', content: pol ? pol.content : '',
      cancelpercentage: pol ? pol.cancelpercentage : '', price: cal ? String(cal.approximate_price || '') : '', paymentprice: '0',
      holiday: cal ? cal.holiday : [], dayoff: h.dayoff.map(noon), booked_time: full.map((s) => ({ time: s.slot_fromtime })),
      results: [{ slots: open.map((s, i) => ({ id: String(i + 1), starttime: s.slot_fromtime, endtime: s.slot_totime })) }] } };
  },
  getseats(p) {
    const a = account(p.user_id), h = hotel(p.hotel_id), date = int(p.date, NaN), slot = slotAt(h.calendar, p.slottime);
    if (!slot || isNaN(date) || isClosed(h, date)) fail('This time slot is not available');
    const uc = cur(a.currency_id), hc = hotelCur(h);
    return ok({ result: seatKinds(h.calendar, slot).map(([k, n]) => ({ seat_id: k, seat_name: n, seat_count: String(seatsLeft(h, date, slot.slot_fromtime, k)),
      seat_price: String(h.calendar.seats[k].price), seat_price_converted: money(convert(h.calendar.seats[k].price, hc, uc)), currency: uc.currency_symbol })) });
  },
  tableprice(p, ctx) {
    const a = account(p.user_id, ctx), h = hotel(p.hotel_id), count = int(p.seat_count);
    if (!KINDS.some(([k]) => k === p.seat_id) || count < 1) fail('Choose your seats');
    const x = priceFor(h, a, p.seat_id, count, p.seat_price);
    return ok({ result: { seat_total: `${x.uc.currency_symbol}${money(x.each)} x ${count}`, seat_amount: money(x.amount), total: money(x.amount),
      sitefees: money(x.site), tax: money(x.tax), grand_total: money(x.total), paymentprice: money(x.total), org_seat_price: String(x.org) } });
  },
  balancesheet(p) {
    const amount = num(p.amount);
    if (!(amount > 0)) fail('Invalid amount');
    const n = newId(), pi = { id: `pi_${n}`, secret: `pi_${n}_secret_${rand(6)}`, amount, currency: p.currency || '', used: false };
    S.intents[pi.id] = pi;
    return ok({ paymentIntent: pi.secret, customer: `cus_${n}`, ephemeralKey: `ek_test_${rand(6)}` });
  },
  booktable(p, ctx) {
    const a = account(p.user_id, ctx);
    if (a.type !== 'user') fail('Only diners can book a table');
    if (!profileDone(a)) fail(MSG.please_update_profile);
    const h = hotel(p.hotel_id), cal = h.calendar, date = int(p.date, NaN), dine = p.slot_booking_type !== '2';
    const conv = Object.values(S.convs).find((c) => c.user_id === a.id && c.hotel_id === h.id);
    if (S.accounts[h.id].blocked || (conv && conv.block_id !== '0')) fail(MSG.docblocked);
    const slot = slotAt(cal, p.time);
    if (!slot || isNaN(date) || isClosed(h, date)) fail('This time slot is not available');
    const b = { id: newId(), user_id: a.id, hotel_id: h.id, date, time: slot.slot_fromtime, timezone: p.timezone || '', slot_booking_type: dine ? '1' : '2',
      booking_type: dine ? cal.booking_type : 'request', seat_id: '', seat_name: '', seat_count: 0, seat_price: '', special_request: p.special_request || '', appdate: p.appdate || '',
      currency: cur(a.currency_id).currency_symbol, grand_total: '0', paytoken: '', paid: false, policy_id: cal.booking_type === 'instant' && dine ? cal.policy_id : '', created: now() };
    if (bookingAt(b) < now()) fail('This time slot is not available');
    if (hotelBookings(h.id).some((x) => x.user_id === a.id && active(x) && x.date === date && toMin(x.time) === toMin(b.time))) fail(MSG.alreadybook);
    if (dine) {
      const count = int(p.seat_count), kind = seatKinds(cal, slot).find(([k]) => k === p.seat_id);
      if (!kind || count < 1) fail('Choose your seats');
      if (count > seatsLeft(h, date, slot.slot_fromtime, kind[0])) fail('Not enough seats are left for this time slot');
      const x = priceFor(h, a, kind[0], count, p.seat_price);
      Object.assign(b, { seat_id: kind[0], seat_name: kind[1], seat_count: count, seat_price: String(x.org), grand_total: money(x.total) });
      if (b.booking_type === 'instant') {
        const pi = S.intents[String(p.paytoken || '').split('_secret')[0]];
        if (!pi || pi.used) fail('The payment was not completed');
        if (Math.abs(pi.amount - x.total) > 0.01) fail('The payment amount does not match the booking');
        pi.used = true;
        Object.assign(b, { paytoken: pi.id, paid: true });
      }
    }
    b.status = b.paid ? 'accepted' : 'pending';
    S.bookings[b.id] = b;
    const c = convFor(a, h.id);
    Object.assign(b, { conv_id: c.id });
    c.booking_id = b.id;
    post(c, a.id, b.paid ? 'Appointment created' : 'Booking requested');
    note(h.id, b.paid ? 'reservation' : 'request', { from: a.id, hotel_id: h.id, booking_id: b.id });
    if (b.paid) note(a.id, 'paid', { from: h.id, hotel_id: h.id, booking_id: b.id });
    return ok({ result: bookingRow(b, a) }, b.paid ? 'Your table is booked' : 'Your booking request has been sent');
  },
  getbookings(p) {
    const a = account(p.user_id), t = now(), prev = p.booking_type === 'previous';
    const rows = Object.values(S.bookings).filter((b) => (a.type === 'hotel' ? b.hotel_id === a.id : b.user_id === a.id)).map(refresh)
      .filter((b) => (bookingAt(b) < t) === prev).sort((x, y) => (prev ? bookingAt(y) - bookingAt(x) : bookingAt(x) - bookingAt(y)));
    return ok({ result: page(rows, p, 15).map((b) => bookingRow(b, a)) });
  },
  bookingdetail(p, ctx) { const a = account(p.user_id, ctx); return ok({ result: bookingRow(myBooking(a, p.booking_id), a) }); },
  bookingstatus(p) {
    const a = account(p.user_id), b = myBooking(a, p.booking_id), host = a.type === 'hotel', to = p.status;
    const allowed = host ? (to === 'accepted' ? b.status === 'pending' : ['declined', 'cancelled'].includes(to) && active(b)) : to === 'cancelled' && active(b);
    if (!allowed) fail('This booking can no longer be changed');
    b.status = to;
    note(host ? b.user_id : b.hotel_id, to, { from: a.id, hotel_id: b.hotel_id, booking_id: b.id });
    return ok({ result: bookingRow(b, a) }, { accepted: 'Booking accepted', declined: 'Booking declined', cancelled: 'Booking cancelled' }[to]);
  },
  transactionhistory(p, ctx) {
    const a = account(p.user_id, ctx), tab = { 0: ['completed'], 1: ['pending', 'accepted'] }[p.option];
    const rows = Object.values(S.bookings).filter((b) => b.paid && (a.type === 'hotel' ? b.hotel_id === a.id : b.user_id === a.id)).map(refresh)
      .filter((b) => (tab ? tab.includes(b.status) : !['completed', 'pending', 'accepted'].includes(b.status))).sort((x, y) => y.created - x.created || y.id - x.id);
    return ok({ result: page(rows, p).map((b) => ({ transaction_id: b.paytoken, guest_name: fullName(S.accounts[b.user_id]), ordered_date: String(b.created),
      currency: b.currency, grand_total: b.grand_total, status: VOCAB[b.status] || b.status, booking_id: b.id })) });
  },

  /* chat */
  getmessages(p, ctx) {
    const a = account(p.user_id, ctx), host = p.type === 'hotel';
    const convs = Object.values(S.convs).filter((c) => (host ? c.hotel_id : c.user_id) === a.id && c.messages.length)
      .sort((x, y) => y.messages[y.messages.length - 1].chat_id - x.messages[x.messages.length - 1].chat_id);
    return ok({ result: page(convs, p).map((c) => {
      const o = party(c, host ? c.user_id : c.hotel_id), b = refresh(S.bookings[c.booking_id]), m = c.messages[c.messages.length - 1];
      return { message_id: c.id, booking_id: b.id, user_id: o.id, user_name: o.name, user_image: o.image, status: VOCAB[b.status] || b.status,
        duration_type: '', start_date: '', end_date: '', read: unread(c, a.id) ? '0' : '1', last_message: m.message, chat_type: m.chat_type,
        booking_date: String(noon(b.date)), booking_time: b.time, chat_time: String(m.date), time: String(now()) };
    }) });
  },
  /* a chat closes (hidechat) once its booking is no longer pending or accepted */
  getconversation(p, ctx) {
    const a = account(p.user_id, ctx), c = member(S.convs[String(p.id || '')], a);
    const o = party(c, a.id === c.user_id ? c.hotel_id : c.user_id), b = refresh(S.bookings[c.booking_id]);
    c.seen[a.id] = c.messages.length;
    return { status: 'true', message: '', user_id: o.id, list_id: c.hotel_id, block_id: c.block_id, hidechat: active(b) ? 'false' : 'true', delete_status: o.deleted ? 'true' : 'false',
      type: 'booking', order_id: b.id, user_name: o.name, user_image: o.image, order_status: VOCAB[b.status] || b.status,
      result: page(c.messages.slice().reverse(), p).map((m) => msgRow(m, c)) };
  },
  sendconversation(p, ctx) {
    const a = account(p.user_id, ctx), c = member(S.convs[String(p.id || '')], a);
    if (c.block_id !== '0') fail('You can no longer send messages in this chat');
    if (!active(refresh(S.bookings[c.booking_id]))) fail('This conversation is closed');
    if (party(c, a.id === c.user_id ? c.hotel_id : c.user_id).deleted) fail('This account has been deleted');
    if (!String(p.message || '').trim()) fail('Type a message');
    return ok({ result: msgRow(post(c, a.id, String(p.message).trim(), p.chat_type, p.audio_duration), c) }, 'Message sent');
  },
  block(p) {
    const a = account(p.user_id), c = member(S.convs[String(p.chat_id || '')], a);
    if (c.block_id === '0') { c.block_id = a.id; return ok({ block_id: c.block_id }, 'Blocked successfully'); }
    if (c.block_id !== a.id) fail('You have been blocked in this chat');
    c.block_id = '0';
    return ok({ block_id: '0' }, 'Unblocked successfully');
  },

  /* notifications */
  getnotifications(p, ctx) {
    const a = account(p.user_id, ctx), mine = S.notes.filter((n) => n.to === a.id).reverse(), rows = page(mine, p, 15);
    rows.forEach((n) => { n.read = true; });
    return ok({ result: rows.map(noteRow) });
  },
  getadminmessages(p, ctx) {
    const a = account(p.user_id, ctx);
    return ok({ result: page(S.notes.filter((n) => n.to === a.id && n.type === 'adminmessage').reverse(), p)
      .map((n) => ({ admin_image: url(DATA.admin.image), message: n.message, date: String(n.date), time: String(now()) })) });
  },
};

function menuOf(h, id) { const m = h.menus.find((x) => x.menu_id === String(id || '')); if (!m) fail('Menu not found'); return m; }
function dishOf(h, id) {
  for (const m of h.menus) { const d = m.dishes.find((x) => x.dish_id === String(id || '')); if (d) return { m, d }; }
  return fail('Dish not found');
}
function setDish(d, p) {
  const name = String(p.dish_name || '').trim(), pr = num(p.dish_price);
  if (!name || !(pr >= 0)) fail('Please enter the dish name and price');
  Object.assign(d, { dish_name: name, dish_price: String(p.dish_price).trim(), dish_image: url(p.dish_image) });
}
const dishRow = (h, m, d) => ({ dish_id: d.dish_id, dish_name: d.dish_name, dish_price: d.dish_price, dish_image: d.dish_image,
  menu_id: m.menu_id, menu_name: m.menu_name, currency: hotelCur(h).currency_symbol });
const hotelProfile = (a, h) => ({ user_id: a.id, full_name: a.full_name, last_name: a.last_name, email: a.email, phone_number: a.phone ? `+${a.phone}` : '',
  hotel_name: h.hotel_name, website_url: h.website_url, hotel_description: h.hotel_description, hotel_profile_image: h.hotel_profile,
  user_image: a.user_image, isEmailVerify: a.isEmailVerify });

/* ---------------------------------------------------------------- placeholder images */

const CRC = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc32 = (buf) => { let c = ~0; for (const x of buf) c = CRC[(c ^ x) & 255] ^ (c >>> 8); return ~c >>> 0; };
/* a solid square PNG of one colour */
function png(hex, size = 64) {
  const row = Buffer.alloc(1 + size * 3);
  for (let x = 0; x < size; x++) row.write(hex, 1 + x * 3, 'hex');
  const chunk = (type, data) => {
    const out = Buffer.alloc(12 + data.length);
    out.writeUInt32BE(data.length, 0);
    out.write(type, 4, 'ascii');
    data.copy(out, 8);
    out.writeUInt32BE(crc32(out.subarray(4, 8 + data.length)), 8 + data.length);
    return out;
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(size, 0);
  ihdr.writeUInt32BE(size, 4);
  ihdr.set([8, 2], 8);
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

/* ---------------------------------------------------------------- HTTP server */

const app = express();
app.use(express.urlencoded({ extended: false, limit: '5mb' }));
app.use(express.json({ limit: '5mb' }));
const run = (fn, p, ctx) => {
  try { return fn(p, ctx); } catch (e) {
    if (e instanceof Reply) return e.body;
    console.error(e);
    return { status: 'false', message: 'Something went wrong on the server' };
  }
};

app.all('/api/:name', (req, res) => {
  const fn = Object.prototype.hasOwnProperty.call(API, req.params.name) && API[req.params.name];
  if (!fn || (req.method !== 'POST' && req.params.name !== 'getfacility')) return res.status(404).json({ status: 'false', message: 'Unknown call' });
  if (req.params.name === S.outage) return res.status(503).json({ status: 'false', message: 'Service unavailable' });
  res.json(run(fn, { ...req.query, ...req.body }, { auth: req.get('Authorization') || '' }));
});

const upload = multer({ storage: multer.memoryStorage(), limits: { fileSize: 20 << 20 } });
app.post('/imageuploadapi.php', upload.any(), (req, res) => {
  res.json(run((p) => {
    if (p.user_id && p.user_id !== '1') account(p.user_id);
    const f = (req.files || []).find((x) => x.fieldname === 'images');
    if (!f || !f.size) fail('No file was received');
    const ext = (/\.[a-z0-9]{1,5}$/i.exec(path.basename(f.originalname || '')) || [''])[0].toLowerCase() || (f.mimetype === 'image/png' ? '.png' : '.jpg');
    const name = `${Date.now()}${rand(3)}${ext}`;
    S.uploads.set(name, { data: f.buffer, type: f.mimetype && f.mimetype !== 'application/octet-stream' ? f.mimetype : '', kind: p.type || '', user_id: p.user_id || '' });
    return ok({ result: { name, image: url(name) } }, 'Uploaded successfully');
  }, req.body || {}));
});
app.get('/uploads/:name', (req, res) => {
  const f = S.uploads.get(req.params.name);
  if (!f) return res.status(404).end();
  if (f.type) res.type(f.type); else res.type(path.extname(req.params.name) || 'application/octet-stream');
  res.send(f.data);
});
const images = new Map();
app.get('/img/:hex([0-9a-fA-F]{6}).png', (req, res) => {
  const hex = req.params.hex.toLowerCase();
  if (!images.has(hex)) images.set(hex, png(hex));
  res.type('png').send(images.get(hex));
});

const html = (title, body) => `<!doctype html><html><head><meta charset="utf-8"><title>${title}</title></head><body><h3>${title}</h3><p>${body}</p></body></html>`;
const esc = (s) => String(s).replace(/[&<>"]/g, (c) => `&#${c.charCodeAt(0)};`);
app.get('/share/hotel/:id', (req, res) => {
  const h = S.hotels[req.params.id];
  res.status(alive(h) ? 200 : 404).send(html('AnyTable', alive(h) ? `${esc(h.hotel_name)}, ${esc(h.location)}` : 'This restaurant is no longer available.'));
});
app.get('/share/invite/:id', (req, res) => res.send(html('AnyTable', 'You have been invited to book tables with AnyTable.')));
app.get('/verify/:token', (req, res) => {
  const a = S.accounts[S.verify[req.params.token]];
  if (a) { a.isEmailVerify = 'true'; delete S.verify[req.params.token]; }
  res.status(a ? 200 : 404).send(html('AnyTable', a ? 'Your email is verified.' : 'This link is no longer valid.'));
});
/* payout onboarding: hands out a one-time code and redirects to a page whose URL carries it */
app.get('/stripe/express', (req, res) => {
  const a = S.accounts[String(req.query.user_id || '')];
  if (!a || a.deleted || a.type !== 'hotel') return res.status(404).send(html('Payouts', 'Unknown restaurant account.'));
  const code = `ac_${rand(8)}`;
  S.codes[code] = a.id;
  res.redirect(302, `${BASE}/stripe/return?code=${code}`);
});
app.get('/stripe/return', (req, res) => res.send(html('Payouts', 'Your payout account is connected. Returning to AnyTable...')));

/* for tests and the operator */
app.get('/admin/state', (req, res) => res.json({ ...S, uploads: [...S.uploads.keys()] }));
app.post('/admin/message', (req, res) => res.json(run((p) => {
  if (!String(p.message || '').trim()) fail('Type a message');
  const to = p.user_id ? [account(p.user_id).id] : liveAccounts().map((a) => a.id);
  to.forEach((id) => note(id, 'adminmessage', { message: String(p.message).trim() }));
  return ok({}, `Sent to ${to.length} account(s)`);
}, req.body || {})));
app.post('/admin/outage', (req, res) => res.json(ok({ call: (S.outage = String((req.body || {}).call || '')) }, 'Outage set')));
app.post('/admin/block', (req, res) => res.json(run((p) => {
  const a = S.accounts[String(p.user_id || '')];
  if (!a || a.deleted) fail('Unknown account');
  a.blocked = !a.blocked;
  return ok({ blocked: String(a.blocked) }, a.blocked ? 'Account blocked' : 'Account unblocked');
}, req.body || {})));
app.use((req, res) => res.status(404).json({ status: 'false', message: 'Not found' }));
app.use((err, req, res, next) => { console.error(err.message); res.json({ status: 'false', message: 'The upload could not be read' }); });

/* ---------------------------------------------------------------- socket.io chat */

const ioServer = http.createServer((req, res) => { res.writeHead(404); res.end(); });
const io = new Server(ioServer, { allowEIO3: true, cors: { origin: '*' } });
const asObject = (d) => { if (typeof d === 'string') { try { return JSON.parse(d); } catch (e) { return {}; } } return d && typeof d === 'object' ? d : {}; };
io.on('connection', (socket) => {
  socket.on('join', (d) => { d = asObject(d); if (d.joinId) socket.join(String(d.joinId)); });
  /* relayed to the other sockets of the conversation's room; the listeners read receiver and sender */
  for (const event of ['message', 'messageTyping']) {
    socket.on(event, (d) => {
      d = asObject(d);
      const room = String(d.message_id || [...socket.rooms].find((r) => r !== socket.id) || '');
      if (room) socket.to(room).emit(event, { ...d, receiver: String(d.receiver ?? ''), sender: String(d.sender ?? '') });
    });
  }
});

let up = 0;
const ready = () => { if (++up === 2) console.log(`stub server listening on ${BASE} (REST, uploads) and http://${HOST}:${SOCKET_PORT} (socket.io)`); };
http.createServer(app).listen(PORT, HOST, ready);
ioServer.listen(SOCKET_PORT, HOST, ready);
